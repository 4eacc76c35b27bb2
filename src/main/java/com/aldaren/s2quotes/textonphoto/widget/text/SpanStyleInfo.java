package com.aldaren.s2quotes.textonphoto.widget.text;

import android.graphics.Typeface;

/**
 * Style values that a span carries: its color, relative size or typeface, as its type uses them.
 */
public class SpanStyleInfo {
    public int color;
    public float relativeSize;
    public Typeface typeface;
}
