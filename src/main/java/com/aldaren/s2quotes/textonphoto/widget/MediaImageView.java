/*
 * Image view whose measured height is derived from its width at a 16:9 ratio.
 */
package com.aldaren.s2quotes.textonphoto.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class MediaImageView extends AppCompatImageView {

    public MediaImageView(Context context) {
        super(context);
    }

    public MediaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // height follows the width in a 16:9 ratio.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Integer math rounds down, e.g. width 1080 gives height 607.
        int heightSize = widthSize * 9 / 16;
        setMeasuredDimension(widthSize, heightSize);
    }
}
