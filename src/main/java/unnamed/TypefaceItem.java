package unnamed;

import android.graphics.Typeface;

public class TypefaceItem {
    private final Typeface typeface;

    /**
     * A null typeface stands for the default one.
     */
    public TypefaceItem(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
