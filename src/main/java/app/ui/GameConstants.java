/*
 * Mutable static tuning values for the UI; compiledAssets decides whether readAssetText and
 * assetExistsXml use plain .xml files or packed .asq files.
 */
package app.ui;

import java.util.Arrays;
import java.util.List;

public class GameConstants {
	public static int maxLevel = 1900;
	public static int barHeight = 185;
	public static int comboDuration = 10;
	public static int fontSize = 14;
	public static String soundExtension = ".ogg";
	public static float unitScale = 0.00328125f;

	public static boolean compiledAssets = true;

	public static final List<String> productIds = Arrays.asList("gold_500", "gold_1200", "gold_3000", "combo_1", "combo_2");

	public static int maxCount = 100;
}
