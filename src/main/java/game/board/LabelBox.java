package game.board;

import e2.BitmapFont;
import x2.Group;
import z2.Container;

public class LabelBox extends Group
{
    TextLabel label;

    public LabelBox(String text, BitmapFont src)
    {
        super();
        label = new TextLabel(text, src);
        Container<TextLabel> box = new Container<>(label);
        // The box and this group take the label's size as measured here. Later text changes do not
        // resize them.
        box.s0(label.J(), label.y());
        box.c1(true);
        box.l0(1);
        G0(box);
        s0(label.J(), label.y());
    }

}
