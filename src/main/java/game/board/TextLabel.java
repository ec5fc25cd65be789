package game.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import managers.TextCache;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class TextLabel extends Label
{
    /**
     * Holds the font id, not the label text. An empty value means setText never fetches fonts.
     */
    private String fontId = "";
    /**
     * Decides the font source in setText. Only the first text set on a label created empty re-evaluates
     * it.
     */
    private boolean numeric = false;
    private boolean emptyText = false;

    public TextLabel(String labelText, String fontId)
    {

        super(labelText,
                new LabelStyle(
                        TextCache.instance().getFont(fontId, labelText, labelText.matches("^[-+]?\\d+(\\.\\d+\\s)?$")),
                        new Color(1.0f, 1.0f, 1.0f, 1.0f)));

        setOrigin(Align.center);

        this.fontId = fontId;
        numeric = labelText.matches("^[-+]?\\d+(\\.\\d+\\s)?$");
        if (labelText.equals(""))
            emptyText = true;
    }

    /**
     * Sets the label's text. The font is fetched from {@link TextCache} for
     * the first text of an initially empty label, and on every call while the
     * text is not numeric.
     *
     * @param text : Updated text
     */
    @Override
    public void setText(CharSequence text)
    {
        if (emptyText)
        {
            numeric = text.toString().matches("^[-+]?\\d+(\\.\\d+\\s)?$");
            if (numeric && !fontId.equals(""))
                setStyle(new LabelStyle(
                        TextCache.instance().getFont(fontId, text.toString(), true),
                        new Color(1.0f, 1.0f, 1.0f, 1.0f)));
            emptyText = false;
        }

        // Non-numeric labels fetch a font for every new text, so each call costs a cache lookup.
        if (!numeric && !fontId.equals(""))
            setStyle(new LabelStyle(
                    TextCache.instance().getTextFont(fontId, text.toString()),
                    new Color(1.0f, 1.0f, 1.0f, 1.0f)));
        super.setText(text);
    }

    public void setFontScale(float zoom)
    {
        super.setFontScale(zoom);
    }

    public TextLabel(String labelText, BitmapFont src)
    {
        // This constructor leaves the font id empty, so setText never replaces the given font.
        super(labelText, new LabelStyle(src, new Color(1.0f, 1.0f, 1.0f, 1.0f)));

        setOrigin(Align.center);

        numeric = labelText.matches("^[-+]?\\d+(\\.\\d+\\s)?$");
        if (labelText.equals(""))
            emptyText = true;
    }

    public void finishLayout()
    {
    }
}
