/*
 * Holds a text style's six values. They are set once in the constructor with no range check and
 * are only read back by the getters.
 */
package unnamed;

/**
 * A ready-made look for the text: its colour, outline and shadow.
 */
public class TextStylePreset {
    private final int textColor;
    private final int strokeColor;
    /**
     * Used with strokeColor for the outline of the text.
     */
    private final int strokeWidth;
    /**
     * Used with shadowOffset and shadowColor for the shadow of the text.
     */
    private final int shadowRadius;
    private final int shadowOffset;
    private final int shadowColor;

    public TextStylePreset(int textColor, int strokeColor, int strokeWidth, int shadowRadius,
                           int shadowOffset, int shadowColor) {
        this.textColor = textColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.shadowRadius = shadowRadius;
        this.shadowOffset = shadowOffset;
        this.shadowColor = shadowColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    /**
     * The same offset applies on x and y.
     */
    public int getShadowOffset() {
        return shadowOffset;
    }

    public int getShadowColor() {
        return shadowColor;
    }
}
