package game.board;

import d2.Color;
import e2.BitmapFont;
import managers.TextCache;
import z2.Label;

public class TextLabel extends Label
{
    private String text = "";
    /**
     * Decides the font source in Q0. Only the first text set on a label created empty re-evaluates
     * it.
     */
    private boolean numeric = false;
    /**
     * Holds the font id, not the label text. An empty value means Q0 never fetches fonts.
     */
    private boolean emptyText = false;

    public TextLabel(String labelText, String fontId)
    {

        super(labelText,
                new LabelStyle(
                        TextCache.instance().getFont(fontId, labelText, labelText.matches("^[-+]?\\d+(\\.\\d+\\s)?$")),
                        new Color(1.0f, 1.0f, 1.0f, 1.0f)));

        l0(1);

        text = fontId;
        numeric = labelText.matches("^[-+]?\\d+(\\.\\d+\\s)?$");
        if (labelText.equals(""))
            emptyText = true;
    }

    /**
     * Sets the label's text. The font is fetched from {@link TextCache} for
     * the first text of an initially empty label, and on every call while the
     * text is not numeric.
     *
     * @param text_ : Updated text
     */
    @Override
    public void Q0(CharSequence text_)
    {
        if (emptyText)
        {
            numeric = text_.toString().matches("^[-+]?\\d+(\\.\\d+\\s)?$");
            if (numeric && !text.equals(""))
                P0(new LabelStyle(
                        TextCache.instance().getFont(text, text_.toString(), true),
                        new Color(1.0f, 1.0f, 1.0f, 1.0f)));
            emptyText = false;
        }

        // Non-numeric labels fetch a font for every new text, so each call costs a cache lookup.
        if (!numeric && !text.equals(""))
            P0(new LabelStyle(
                    TextCache.instance().getTextFont(text, text_.toString()),
                    new Color(1.0f, 1.0f, 1.0f, 1.0f)));
        super.Q0(text_);
    }

    public void setFontScale(float zoom)
    {
        N0(zoom);
    }

    public TextLabel(String labelText, BitmapFont src)
    {
        // This constructor leaves the font id empty, so Q0 never replaces the given font.
        super(labelText, new LabelStyle(src, new Color(1.0f, 1.0f, 1.0f, 1.0f)));

        l0(1);

        numeric = labelText.matches("^[-+]?\\d+(\\.\\d+\\s)?$");
        if (labelText.equals(""))
            emptyText = true;
    }

    public void finishLayout()
    {
    }
}
