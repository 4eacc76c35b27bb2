/*
 * Builds a horizontally scrolling row of square icon views, one for each page of a ViewPager, and
 * keeps that row in step with the pager. setViewPager needs the pager to already have an adapter
 * that also implements IconPagerAdapter. It rebuilds the row, registers this view as the pager's
 * page-change listener and selects the starting page. After that, each page change goes through
 * onPageSelected, which marks only the matching icon as selected and centres it. A tap on an icon
 * goes the other way and sets the pager's current item.
 */
package com.aldaren.s2quotes.textonphoto.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.glide.GlideApp;

/**
 * Row of page icons under a ViewPager whose adapter is an IconPagerAdapter. A tap on an icon
 * opens its page, and the icon of the current page is selected.
 */
public class TabIconIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The only child of this scroll view, holding the icons in page order so that child index
     * equals page position.
     */
    private LinearLayout tabLayout;

    private ViewPager viewPager;

    public TabIconIndicator(Context context) {
        this(context, null);
    }

    public TabIconIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        // A wrap-content width lets the row grow wider than this view, which is what makes it
        // scroll.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one icon a page and opens initialPosition.
     */
    public void setViewPager(ViewPager pager, int initialPosition) {
        // Detaches from an earlier pager so that its page changes stop moving this row.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        tabLayout.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Icon side of 40dp in pixels. For example, density 2.0 gives 80px icons with 13px padding
        // on each side (80 / 6 in integer division).
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            ImageView iconView = new ImageView(getContext());
            iconView.setBackgroundResource(R.drawable.tab_icon_background);
            iconView.setPadding(size / 6, size / 6, size / 6, size / 6);
            // The cast fails if the adapter does not implement IconPagerAdapter. An Integer is
            // used as a drawable resource, any other non-null value is loaded by Glide from its
            // string form, and null leaves the icon blank.
            Object icon = ((IconPagerAdapter) adapter).getPageIcon(i);
            if (icon instanceof Integer) {
                iconView.setImageResource((Integer) icon);
            } else if (icon != null) {
                GlideApp.with(getContext()).asBitmap().load(icon.toString()).into(iconView);
            }
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the per-iteration final copy of i, so each icon opens its own
                    // page.
                    viewPager.setCurrentItem(position);
                }
            });
            tabLayout.addView(iconView, new LinearLayout.LayoutParams(size, size));
        }
        // onPageSelected is called directly because setting the page that is already current
        // reports no change to listeners. The icon still has to be marked and centred.
        pager.setCurrentItem(initialPosition, false);
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == position);
        }
        // getChildAt gives null for a position outside the row, so the scroll is skipped in that
        // case.
        View selected = tabLayout.getChildAt(position);
        if (selected != null) {
            // Centres the icon by subtracting half the spare width. For example, a view 300 wide
            // and an 80-wide icon at left 400 scroll to 400 - 110 = 290. The scroll view clamps
            // the result to its range near either end.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
