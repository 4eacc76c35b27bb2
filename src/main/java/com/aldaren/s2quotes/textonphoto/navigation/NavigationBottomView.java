/*
 * Bottom navigation bar that inflates its own layout and forwards clicks on its close, done, image
 * and guideline icons to one NavigationItemListener. Each click is tagged with bar type 2 and the
 * clicked view's id, so a single handler can serve both bars.
 */
package com.aldaren.s2quotes.textonphoto.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;

public class NavigationBottomView extends RelativeLayout implements View.OnClickListener {

    private ImageView closeView;

    private ImageView doneView;

    private ImageView imageView;

    private ImageView guidelineView;

    private TextView titleView;

    private NavigationItemListener itemListener;

    public NavigationBottomView(Context context) {
        this(context, null);
    }

    public NavigationBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationBottomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Drops the view and listener references. Call it only once the bar is finished with, because
     * the setters below dereference these fields.
     */
    public void releaseViews() {
        closeView = null;
        doneView = null;
        imageView = null;
        titleView = null;
        itemListener = null;
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls below search this view's own subtree.
        inflate(context, R.layout.navigation_bottom_view, this);
        closeView = findViewById(R.id.navigation_close);
        doneView = findViewById(R.id.navigation_done);
        imageView = findViewById(R.id.navigation_image);
        guidelineView = findViewById(R.id.navigation_guideline);
        titleView = findViewById(R.id.navigation_title);
        closeView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        guidelineView.setOnClickListener(this);
    }

    /**
     * Shows exactly one of the done and image icons; for example hasImage true shows the image
     * icon and hides done. INVISIBLE rather than GONE keeps the hidden icon's space, so the other
     * icons do not shift.
     */
    public void switchDoneAndImage(boolean hasImage) {
        doneView.setVisibility(hasImage ? View.INVISIBLE : View.VISIBLE);
        imageView.setVisibility(hasImage ? View.VISIBLE : View.INVISIBLE);
    }

    public void setGuidelineVisible(boolean visible) {
        // GONE here, unlike the done/image swap, removes the guideline icon from the layout
        // entirely.
        guidelineView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNavigationTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setOnNavigationItemListener(NavigationItemListener listener) {
        itemListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (itemListener != null) {
            // 2 marks clicks coming from the bottom bar
            itemListener.onNavigationItemClick(v, 2, v.getId());
        }
    }
}
