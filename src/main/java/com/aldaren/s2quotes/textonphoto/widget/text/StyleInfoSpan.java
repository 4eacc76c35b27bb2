package com.aldaren.s2quotes.textonphoto.widget.text;

/**
 * A span that knows the range it was created for and the style values it applies.
 */
public interface StyleInfoSpan {
    int getStart();

    int getEnd();

    SpanStyleInfo getStyleInfo();
}
