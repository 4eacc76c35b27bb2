/*
 * Shows a horizontal strip of preset GPU filters loaded from a keyed data file, and applies the
 * one the user taps to the shared GPUImageView. A locked filter is not applied on tap: it goes
 * through a rewarded-ad dialog, and the unlock is saved by the filter's path so later loads start
 * it unlocked. The shared seek bar drives the selected filter's intensity through FilterManager.
 * prepareFilterPreview bakes the current filter into the image on a worker thread while isBusy
 * makes taps ignored. The adapter exists only after showItems, and every public method checks for
 * it before doing anything.
 */
package com.aldaren.s2quotes.textonphoto.tabview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import com.android.appsupport.internal.ads.RewardCallback;
import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.activity.GPUImageActivity;
import com.aldaren.s2quotes.textonphoto.gpuimage.GPUImageView;

import java.util.ArrayList;

import unnamed.AdvanceFilterAdapter;
import unnamed.FilterEffect;
import unnamed.FilterLoader;
import unnamed.FilterManager;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import unnamed.ItemListeners;
import unnamed.LockState;
import unnamed.StringTable;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * A layout view that hold filter items
 */
public class AdvanceFilterTabView extends AbstractFilterTabView<FilterEffect> implements ItemListeners.ItemClickListener {
    /**
     * Null until showItems builds the list, which is why each public method checks it first.
     */
    protected AdvanceFilterAdapter filterAdapter;

    public AdvanceFilterTabView(final Activity activity, final GPUImageView gpuImageView, final SeekBar seekBar) {
        super(activity, gpuImageView, seekBar);
    }

    @Override
    protected ArrayList<FilterEffect> loadItems() {
        ArrayList<FilterEffect> items = new ArrayList<>();
        // The same key goes to the loader twice: through StringUtils.toFileName for the constructor,
        // and as-is for load().
        String key = StringTable.getString(1003);
        FilterLoader loader = new FilterLoader(activity, StringUtils.toFileName(key));
        ArrayList<FilterEffect> advanceItems = (ArrayList<FilterEffect>) loader.load(key);
        // A null or empty result from the loader leaves the returned list empty rather than null.
        if (advanceItems != null && advanceItems.size() > 0) {
            for (FilterEffect item : advanceItems) {
                if (item == null) continue;
                // An entry is kept only if FilterManager can build a filter for its path, so
                // entries that fail here never reach the adapter.
                GPUImageFilter filter = FilterManager.createFilter(activity, item.getPath());
                if (filter != null) {
                    // Uses the same path key that markUnlocked stores in onRewarded, so a filter
                    // unlocked earlier starts unlocked here.
                    if (item.getLockState() == LockState.LOCKED && isUnlocked(item.getPath())) {
                        item.setLockState(LockState.UNLOCKED);
                    }
                    item.setFilter(filter);
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    protected void showItems(ArrayList<FilterEffect> items) {
        super.showItems(items);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        filterAdapter = new AdvanceFilterAdapter(activity, items, 0);
        // Taps on the strip come back to onItemClick below.
        filterAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(filterAdapter);
        setGravity(Gravity.CENTER);
        addView(recyclerView);
    }

    @Override
    public void onItemClick(View view, final int position) {
        // isBusy is true while prepareFilterPreview grabs the bitmap, so taps during the capture
        // are dropped.
        if (filterAdapter != null && gpuImageView != null && !isBusy) {
            // Tapping the filter that is already selected does nothing, so its seek bar value is
            // not reset to the stored intensity.
            if (position == filterAdapter.getSelectedPosition()) return;
            final FilterEffect item = filterAdapter.getItem(position);
            if (item != null && activity instanceof GPUImageActivity) {
                // A locked filter is not applied here; after a reward it is only redrawn as
                // unlocked, and the user must tap it again to apply it.
                if (item.getLockState() == LockState.LOCKED) {
                    showUnlockDialog(item, new RewardCallback() {
                        @Override
                        public void onCancelled() {
                        }

                        @Override
                        public void onAdShown() {
                            logEvent("select_content", new String[]{"content_type", "item_id"}, "rewarded_displayed", item.getName());
                        }

                        @Override
                        public void onRewarded(String key, String value) {
                            try {
                                item.setLockState(LockState.UNLOCKED);
                                filterAdapter.notifyItemChanged(position);
                                // Persists the unlock by path, the same key that isUnlocked reads
                                // in loadItems.
                                markUnlocked(item.getPath());

                                logEvent("select_content", new String[]{"content_type", "item_id"}, "rewarded_unlocked", item.getName());
                            } catch (Throwable err) {
                                ToastUtils.showToast(activity, R.string.toast_error);
                            }
                        }
                    });
                } else {
                    applyFilterAt(item, position, false);

                    // A tap on position 0 applies its filter but is not logged.
                    if (position > 0) {
                        logEvent("select_content", new String[]{"content_type", "item_id"}, "filter", item.getName());
                    }
                }
            }
        }
    }

    /**
     * Order matters: the activity learns whether the filter can be adjusted, the seek bar shows
     * the filter's stored intensity, the selection moves, and only then is the filter set on the
     * view.
     */
    protected void applyFilterAt(FilterEffect item, int position, boolean refresh) {
        ((GPUImageActivity) activity).setAdjustable(item.isAdjustable());
        // update seekBar progress
        seekBar.setProgress(item.getIntensity());
        // update selected filter
        filterAdapter.setSelectedPosition(position);
        applyFilter(item, position, refresh);
    }

    /**
     * position and refresh are not used here. An item without a filter leaves the current filter
     * in place.
     */
    protected void applyFilter(FilterEffect item, int position, boolean refresh) {
        GPUImageFilter filter = item.getFilter();
        // apply a new filter
        if (filter != null)
            gpuImageView.setFilter(filter);
    }

    /**
     * Puts the seek bar at half its range, for example 50 when the max is 100, stores that as the
     * selected item's intensity, and resets the filter's parameters in place. The view is only
     * re-rendered; the filter object itself is not replaced.
     */
    public void resetSelectedFilter() {
        if (filterAdapter != null && seekBar != null) {
            seekBar.setProgress(seekBar.getMax() / 2);
            FilterEffect item = filterAdapter.getItem(filterAdapter.getSelectedPosition());
            if (item != null) {
                item.setIntensity(seekBar.getProgress());
                GPUImageFilter filter = item.getFilter();
                if (filter != null) {
                    FilterManager.resetFilter(filter);
                    gpuImageView.requestRender();
                }
            }
        }
    }

    public void prepareFilterPreview(final AbstractFilterTabView.PreviewResultListener listener) {
        // Every way out calls onDismissed before onResult, the same order the success path keeps
        // across threads.
        if (filterAdapter == null || seekBar == null || recyclerView == null) {
            if (listener != null) {
                listener.onDismissed();
                listener.onResult(false);
            }
            return;
        }
        final int position = filterAdapter.getSelectedPosition();
        FilterEffect item = null;
        // Position 0 and below give no item, so nothing is baked; the -1 left by a finished bake
        // also ends up here.
        if (position > 0)
            item = filterAdapter.getItem(position);
        if (item != null) {
            final FilterEffect selected = item;
            (new Thread(new Runnable() {

                @Override
                public void run() {
                    // notify listener on UI thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDismissed();
                            }
                        }
                    });

                    // sleep a while
                    try {
                        // The 500 ms pause runs after the dismiss is posted and before the
                        // capture; an interrupt just cuts the pause short.
                        Thread.sleep(500);
                    } catch (Throwable err) {
                    }
                    // grab the filtered bitmap, then reset GPUImageView on UI thread
                    isBusy = true;
                    // The capture runs on the worker thread with isBusy already set, so
                    // onItemClick ignores taps until the UI-thread step clears it.
                    final Bitmap bitmap = gpuImageView.getBitmapForFilters();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The captured bitmap becomes the new base image, so the applied
                            // filter is baked in. The view then gets a plain GPUImageFilter or
                            // plainFilter, so the effect is not applied twice.
                            gpuImageView.setImage(bitmap);
                            if (plainFilter == null)
                                gpuImageView.setFilter(new GPUImageFilter());
                            else
                                gpuImageView.setFilter(plainFilter);
                            isBusy = false;
                            seekBar.setProgress(seekBar.getMax() / 2);
                            selected.setIntensity(seekBar.getProgress());
                            // Clears the selection so that no filter shows as active on the newly
                            // baked image.
                            filterAdapter.setSelectedPosition(-1);

                            if (listener != null) {
                                listener.onResult(true);
                            }
                        }
                    });
                }
            })).start();
        } else if (listener != null) {
            listener.onDismissed();
            listener.onResult(false);
        }
    }

    /**
     * Only adjustable filters react. The raw seek bar progress goes to FilterManager but is not
     * stored on the item; setIntensity does that separately.
     */
    public void applySeekBarProgress() {
        if (filterAdapter != null && seekBar != null && gpuImageView != null) {
            FilterEffect item = filterAdapter.getItem(filterAdapter.getSelectedPosition());
            if (item != null && item.isAdjustable()) {
                int intensity = seekBar.getProgress();
                GPUImageFilter filter = item.getFilter();
                if (filter != null) {
                    FilterManager.adjustFilter(filter, intensity);
                    gpuImageView.requestRender();
                }
            }
        }
    }

    /**
     * Stores the value on the selected item without touching its filter; applyFilterAt reads it
     * back into the seek bar the next time this item is chosen.
     */
    public void setIntensity(int intensity) {
        if (filterAdapter != null) {
            int position = filterAdapter.getSelectedPosition();
            FilterEffect item = filterAdapter.getItem(position);
            if (item != null) {
                item.setIntensity(intensity);
            }
        }
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }
}
