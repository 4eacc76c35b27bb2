/*
 * Loads the background categories and gives each one its own BackgroundTabView page in a
 * ViewPager, with a TabLayout showing the category names. A background picked on any page is
 * forwarded to the one BackgroundChangeListener set on this view.
 */
package com.aldaren.s2quotes.textonphoto.tabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.aldaren.s2quotes.textonphoto.R;

import java.util.ArrayList;

import unnamed.BackgroundGroup;
import unnamed.BgCategoryLoader;
import unnamed.StringTable;
import unnamed.StringUtils;

/**
 * A layout view that hold background items
 */
@SuppressLint("ViewConstructor")
public class IndicatorBackgroundTabView extends AbstractTabView<BackgroundGroup> {
    /**
     * Read at the moment of each pick, so it can be set after the pages exist; while it is null,
     * picks are dropped.
     */
    private BackgroundChangeListener listener;

    public IndicatorBackgroundTabView(final Activity activity) {
        super(activity);
        load();
    }

    @Override
    protected ArrayList<BackgroundGroup> loadItems() {
        // The same key names the data file through StringUtils.toFileName and is also passed to
        // load().
        String key = StringTable.getString(1006);
        BgCategoryLoader loader = new BgCategoryLoader(activity, StringUtils.toFileName(key));
        return (ArrayList<BackgroundGroup>) loader.load(key);
    }

    @Override
    protected void showItems(final ArrayList<BackgroundGroup> items) {
        super.showItems(items);
        View root = activity.getLayoutInflater().inflate(R.layout.layout_background_view, this, false);
        ViewPager pager = root.findViewById(R.id.view_pager);
        TabLayout indicator = root.findViewById(R.id.tab_indicator);
        pager.setAdapter(new BackgroundPagerAdapter(items));
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        // The tab titles come from getPageTitle, which is the category name.
        indicator.setupWithViewPager(pager);
        setGravity(Gravity.CENTER);
        addView(root);
    }

    public void setOnBackgroundItemListener(BackgroundChangeListener listener) {
        this.listener = listener;
    }

    private class BackgroundPagerAdapter extends PagerAdapter {
        private ArrayList<BackgroundGroup> items;

        BackgroundPagerAdapter(ArrayList<BackgroundGroup> items) {
            this.items = items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).getName();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the page view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // A new grid is built each time a page is instantiated; its hook is overridden to
            // forward the path to this view's listener.
            BackgroundTabView tabView = new BackgroundTabView(IndicatorBackgroundTabView.this.activity, items.get(position)) {

                @Override
                protected void onBackgroundSelected(String path) {
                    if (IndicatorBackgroundTabView.this.listener != null) {
                        IndicatorBackgroundTabView.this.listener.onBackgroundChanged(path);
                    }
                }
            };
            container.addView(tabView);
            return tabView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == object;
        }
    }

    /**
     * A class rather than an interface; the default callback does nothing, so a caller overrides
     * only what it needs.
     */
    public static class BackgroundChangeListener {
        public void onBackgroundChanged(String filePath) {

        }
    }

}
