/*
 * Loads the sticker groups, puts a Recent entry in front, and gives each one an IconStickerTabView
 * page in a ViewPager with an icon indicator. A pick on any page records its path and notifies the
 * navigation listener while one is set. Picks on other pages can also be pushed into the Recent
 * page through addRecentSticker.
 */
package com.aldaren.s2quotes.textonphoto.tabview;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.indicator.IconPagerAdapter;
import com.aldaren.s2quotes.textonphoto.indicator.TabIconIndicator;
import com.aldaren.s2quotes.textonphoto.navigation.NavigationItemListener;

import java.util.ArrayList;

import unnamed.StickerItem;
import unnamed.StickerListLoader;
import unnamed.StringTable;
import unnamed.StringUtils;

public class IndicatorStickerTabView extends AbstractTabView<StickerItem> {
    /**
     * Picks are recorded and forwarded only while this listener is set. clearSelection clears it.
     */
    private NavigationItemListener navigationListener;
    // path of the selected sticker
    private String selectedPath;

    public IndicatorStickerTabView(final Activity activity) {
        super(activity);
        load();
    }

    @Override
    protected ArrayList<StickerItem> loadItems() {
        String key = StringTable.getString(1005);
        StickerListLoader loader = new StickerListLoader(activity, StringUtils.toFileName(key));
        ArrayList<StickerItem> items = (ArrayList<StickerItem>) loader.load(key);
        // The Recent entry is added only when the loader returned groups, so a null or empty
        // result stays as it is.
        if (items != null && items.size() > 0) {
            items.add(0, new StickerItem(true, activity.getString(R.string.label_recent)));
        }
        return items;
    }

    @Override
    protected void showItems(final ArrayList<StickerItem> items) {
        super.showItems(items);
        View root = activity.getLayoutInflater().inflate(R.layout.layout_indicator_sticker_view, this, false);
        ViewPager pager = root.findViewById(R.id.view_pager);
        TabIconIndicator indicator = root.findViewById(R.id.tab_indicator);
        pager.setAdapter(new StickerPagerAdapter(items));
        // Keeps up to five pages on each side alive, so more sticker grids stay built.
        pager.setOffscreenPageLimit(5);
        indicator.setViewPager(pager, 1);
        setGravity(Gravity.CENTER);
        addView(root);
    }

    /**
     * Clears the last pick and the listener. getSelectedPath returns the path picked since then, or
     * null.
     */
    public void clearSelection() {
        selectedPath = null;
        navigationListener = null;
    }

    public void setOnNavigationItemListener(NavigationItemListener navigationItemListener) {
        this.navigationListener = navigationItemListener;
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    private class StickerPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        private ArrayList<StickerItem> items;
        // recent tab, updated when a sticker is picked in another tab
        private IconStickerTabView recentTab;

        StickerPagerAdapter(ArrayList<StickerItem> items) {
            this.items = items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).getName();
        }

        @Override
        public Object getPageIcon(int position) {
            StickerItem item = items.get(position);
            // The Recent tab uses a clock icon. Other tabs fill their path format with 1 and so
            // show that group's sticker 1, or the raw path if formatting throws.
            if (item.isRecent()) {
                return R.drawable.ic_access_time_black_24dp;
            } else {
                try {
                    return String.format(item.getPath(), 1);
                } catch (Throwable err) {
                    return item.getPath();
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final StickerItem stickerItem = items.get(position);
            // Computed once per page, so the page's own status is known inside the hook.
            final boolean isRecent = stickerItem != null && stickerItem.isRecent();
            IconStickerTabView tabView = new IconStickerTabView(IndicatorStickerTabView.this.activity, stickerItem) {

                @Override
                public void onStickerSelected(StickerItem item, int position, boolean isRecent) {
                    super.onStickerSelected(item, position, isRecent);
                    if (IndicatorStickerTabView.this.navigationListener != null) {
                        IndicatorStickerTabView.this.selectedPath = item != null ? item.getPath() : null;
                        // Passes the page container and the position of the sticker within that
                        // page's grid.
                        IndicatorStickerTabView.this.navigationListener.onNavigationItemClick(container, 5, position);
                    }
                    // update recent sticker
                    if (!isRecent && StickerPagerAdapter.this.recentTab != null) {
                        if (stickerItem != null && !isUnlocked(stickerItem.getName()))
                            StickerPagerAdapter.this.recentTab.addRecentSticker(item);
                    }
                }
            };
            if (isRecent) {
                // The last Recent page to be instantiated becomes the target for addRecentSticker.
                recentTab = tabView;
            }
            container.addView(tabView);
            return tabView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
