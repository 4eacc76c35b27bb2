package com.aldaren.s2quotes.textonphoto.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Text view whose text can be selected. A long press selects the word under the finger (or the
 * whole text when there is none) and shows two cursor handles, which drag the ends of the
 * selection; a click hides them. The text is always kept Spannable.
 */
public class SelectableTextView extends TextView implements View.OnClickListener {

    private static final int HIGHLIGHT_COLOR = 0x6633B5E5;
    private static final int HANDLE_COLOR    = 0xFF33B5E5;

    private final CursorSelection cursorSelection = new CursorSelection();
    private OnCursorStateChangedListener cursorListener;
    private CursorHandle startHandle, endHandle;
    private float touchX, touchY;
    private int cursorSize;

    public SelectableTextView(Context context) {
        this(context, null);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cursorSize = (int) (22 * context.getResources().getDisplayMetrics().density);
        setLongClickable(true);
        setOnClickListener(this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, BufferType.SPANNABLE);
    }

    public CursorSelection getCursorSelection() {
        return cursorSelection;
    }

    /**
     * The height of a cursor handle, which hangs below the line of its end of the selection.
     */
    public int getCursorHeight() {
        return cursorSize;
    }

    public void setOnCursorStateChangedListener(OnCursorStateChangedListener listener) {
        this.cursorListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        CharSequence text = getText();
        int start = getOffsetForPosition(touchX, touchY);
        int end = start;
        while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
            end++;
        }
        if (start == end) {
            start = 0;
            end = text.length();
        }
        showCursor(start, end);
        return true;
    }

    /**
     * A click on the text, or on a menu item that the listener leaves to this view, hides the
     * cursor and the selection.
     */
    @Override
    public void onClick(View v) {
        hideCursor();
        cursorSelection.clear();
    }

    private void showCursor(int start, int end) {
        cursorSelection.select(start, end);
        if (getWindowToken() == null || getLayout() == null) {
            return;
        }
        if (startHandle == null) {
            startHandle = new CursorHandle(true);
            endHandle = new CursorHandle(false);
        }
        int[] startPoint = getCursorPoint(start);
        int[] endPoint = getCursorPoint(end);
        startHandle.show(startPoint);
        endHandle.show(endPoint);
        if (cursorListener != null) {
            cursorListener.onShowCursor(this, startPoint, endPoint);
        }
    }

    public void hideCursor() {
        if (startHandle != null) {
            startHandle.window.dismiss();
            endHandle.window.dismiss();
        }
        if (cursorListener != null) {
            cursorListener.onHideCursor(this);
        }
    }

    public void destroyCursor() {
        hideCursor();
        cursorSelection.clear();
        startHandle = null;
        endHandle = null;
    }

    /**
     * The point on the screen below the given offset, at the bottom of its line.
     */
    private int[] getCursorPoint(int offset) {
        int[] point = new int[2];
        getLocationOnScreen(point);
        Layout layout = getLayout();
        int line = layout.getLineForOffset(offset);
        point[0] += (int) layout.getPrimaryHorizontal(offset) + getTotalPaddingLeft() - getScrollX();
        point[1] += layout.getLineBottom(line) + getTotalPaddingTop() - getScrollY();
        return point;
    }

    private void moveCursor(boolean isStart, float rawX, float rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The finger is on the handle, below the line it points at.
        int offset = getOffsetForPosition(rawX - location[0], rawY - location[1] - cursorSize);
        int start = isStart ? offset : cursorSelection.start;
        int end = isStart ? cursorSelection.end : offset;
        cursorSelection.select(start, end);
        startHandle.show(getCursorPoint(start));
        endHandle.show(getCursorPoint(end));
        if (cursorListener != null) {
            cursorListener.updateStyleButtons(this, Math.min(start, end), Math.max(start, end));
        }
    }

    /**
     * The selected range of the text. Its start can lie after its end once a handle is dragged
     * past the other.
     */
    public class CursorSelection {
        private int start, end;
        private final BackgroundColorSpan highlight = new BackgroundColorSpan(HIGHLIGHT_COLOR);

        public Spannable getSpannable() {
            CharSequence text = getText();
            return text instanceof Spannable ? (Spannable) text : null;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public CharSequence getSelectedText() {
            return getText().subSequence(Math.min(start, end), Math.max(start, end));
        }

        void select(int start, int end) {
            this.start = start;
            this.end = end;
            Spannable spannable = getSpannable();
            if (spannable != null) {
                spannable.setSpan(highlight, Math.min(start, end), Math.max(start, end), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        /**
         * Removes the highlight; the range stays for the styles still to be applied to it.
         */
        public void clear() {
            Spannable spannable = getSpannable();
            if (spannable != null) {
                spannable.removeSpan(highlight);
            }
        }
    }

    private class CursorHandle extends View {
        private final boolean isStart;
        private final PopupWindow window;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CursorHandle(boolean isStart) {
            super(SelectableTextView.this.getContext());
            this.isStart = isStart;
            paint.setColor(HANDLE_COLOR);
            window = new PopupWindow(this, cursorSize, cursorSize);
            window.setClippingEnabled(false);
        }

        /**
         * Places the square corner of the handle on the point: the start handle hangs to its
         * left, the end handle to its right.
         */
        void show(int[] point) {
            int x = isStart ? point[0] - cursorSize : point[0];
            if (window.isShowing()) {
                window.update(x, point[1], -1, -1);
            } else {
                window.showAtLocation(SelectableTextView.this, Gravity.NO_GRAVITY, x, point[1]);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = cursorSize / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
            canvas.drawRect(isStart ? radius : 0, 0, isStart ? cursorSize : radius, radius, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (cursorListener != null) {
                        cursorListener.onDragStarts(SelectableTextView.this);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveCursor(isStart, event.getRawX(), event.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (cursorListener != null) {
                        cursorListener.onPositionChanged(SelectableTextView.this,
                                getCursorPoint(cursorSelection.start), getCursorPoint(cursorSelection.end));
                    }
                    break;
            }
            return true;
        }
    }

    public interface OnCursorStateChangedListener {
        void onShowCursor(View view, int[] startPoint, int[] endPoint);

        void onHideCursor(View view);

        void onDragStarts(View view);

        void onPositionChanged(View view, int[] cursorStartPoint, int[] cursorEndPoint);

        void updateStyleButtons(View view, int start, int end);
    }
}
