/*
 * One static, mutable list that every caller shares; nothing here guards it against access from
 * more than one thread.
 */
package screens;

import java.util.ArrayList;

/** Stage objects kept across screens; emptied when a screen is hidden. */
public class StageCache {
	public static final ArrayList<Object> cache = new ArrayList<Object>();
}
