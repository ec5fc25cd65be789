/*
 * Wraps a TextLabel in a Container with transforms enabled and a centred origin, so the box can be
 * scaled or rotated about its middle; the outer group takes the label's size at construction.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;

public class LabelBox extends Group
{
    TextLabel label;

    public LabelBox(String text, BitmapFont font)
    {
        super();
        label = new TextLabel(text, font);
        Container<TextLabel> box = new Container<>(label);
        box.setSize(label.getWidth(), label.getHeight());
        box.setTransform(true);
        box.setOrigin(Align.center);
        addActor(box);
        setSize(label.getWidth(), label.getHeight());
    }

}
