/*
 * Builds a filter tab whose items come from a FilterLoader tied to "gpu_lut.json", and applies
 * each chosen item as a lookup-table filter on a GPUImageView. When items load, those recorded as
 * already unlocked lose their LOCKED state. Choosing an item either restores the plain filter or
 * downloads the item's file. A download installs the single shared lutFilter, sets its intensity
 * and bitmap, and then hands selection to the parent class. Seek bar changes and resets act on
 * that same lutFilter and then request a new render.
 */
package com.aldaren.s2quotes.textonphoto.tabview;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.SeekBar;

import com.aldaren.s2quotes.textonphoto.gpuimage.GPUImageView;

import java.io.File;
import java.util.ArrayList;

import unnamed.FilterEffect;
import unnamed.FilterLoader;
import unnamed.FilterManager;
import unnamed.LockState;
import unnamed.LutFilter;
import unnamed.RangeUtils;
import unnamed.StringTable;

public class LookupFilterTabView extends AdvanceFilterTabView {
    /**
     * One LutFilter instance serves every item, and each apply resets and reconfigures it, so
     * seek-bar and reset calls act on whichever table was loaded last.
     */
    LutFilter lutFilter = new LutFilter();

    public LookupFilterTabView(Activity activity, GPUImageView gpuImageView, SeekBar seekBar) {
        super(activity, gpuImageView, seekBar);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ArrayList<FilterEffect> loadItems() {
        // The StringTable entry with id 1004 is passed to the loader, and the unchecked cast
        // treats whatever load returns as a list of FilterEffect.
        String filterUrl = StringTable.getString(1004);
        FilterLoader lutLoader = new FilterLoader(activity, "gpu_lut.json");
        ArrayList<FilterEffect> items = (ArrayList<FilterEffect>) lutLoader.load(filterUrl);
        if (items != null && items.size() > 0) {
            for (FilterEffect item : items) {
                // mark locked filters as unlocked when they have already been unlocked
                if (item == null || item.getLockState() != LockState.LOCKED || !this.isUnlocked(item.getPath())) {
                    continue;
                }
                item.setLockState(LockState.UNLOCKED);
            }
        }
        // The list can be null if the loader yields null, and a null or empty list skips the
        // unlock loop.
        return items;
    }

    @Override
    protected void applyFilterAt(final FilterEffect filter, final int index, boolean refresh) {
        if (filter.getPath() == null) return;
        // Paths starting with "NONE" restore plainFilter and select the item at once, with no
        // download.
        if (filter.getPath().startsWith("NONE")) {
            this.gpuImageView.setFilter(this.plainFilter);
            this.selectFilterItem(filter, index, refresh);
        } else {
            this.downloadFilter(filter.getPath(), new DownloadListenerAdapter() {
                @Override
                public void onSuccess(final File file) {
                    if (gpuImageView != null) {
                        try {
                            // lutFilter is swapped in only when the view holds a filter of another
                            // type, so picking items one after another reuses the filter already
                            // installed.
                            if (!(gpuImageView.getFilter() instanceof LutFilter)) {
                                gpuImageView.setFilter(lutFilter);
                            }
                            lutFilter.reset();
                            // The stored intensity passes through RangeUtils.fromProgress with bounds 0
                            // and 2 before it reaches the filter.
                            lutFilter.setIntensity(RangeUtils.fromProgress(filter.getIntensity(), 0.0f, 2.0f));
                            // The downloaded file is decoded into a bitmap and set as the filter's
                            // table after the reset and intensity steps.
                            lutFilter.setBitmap(BitmapFactory.decodeFile(file.getPath()));
                            // refresh is passed as true here, whatever refresh applyFilterAt
                            // received, because this runs after the download finishes.
                            selectFilterItem(filter, index, true);
                        } catch (Throwable e) {
                            // ignore errors while applying the downloaded filter
                        }
                    }
                }
            });
        }
    }

    /**
     * Calls the parent's applyFilterAt and skips this class's override, which would otherwise send
     * the call back into the download path.
     */
    final void selectFilterItem(FilterEffect filter, int index, boolean refresh) {
        super.applyFilterAt(filter, index, refresh);
    }

    @Override
    protected void applyFilter(FilterEffect filter, int progress, boolean refresh) {
        // This override does not change the filter; it only requests a render, and only when
        // refresh is true, and it does not read progress.
        if (this.gpuImageView != null && refresh) {
            this.gpuImageView.requestRender();
        }
    }


    @Override
    public void applySeekBarProgress() {
        if (this.filterAdapter != null && this.seekBar != null && this.gpuImageView != null) {
            // This acts only when the adapter's selected item exists and is adjustable; otherwise
            // moving the seek bar has no effect.
            FilterEffect item = this.filterAdapter.getItem(this.filterAdapter.getSelectedPosition());
            if (item != null && item.isAdjustable()) {
                FilterManager.adjustFilter(this.lutFilter, this.seekBar.getProgress());
                this.gpuImageView.requestRender();
            }
        }
    }

    @Override
    public void resetSelectedFilter() {
        super.resetSelectedFilter();
        // After the parent reset, lutFilter is reset through FilterManager and a render is
        // requested so the view shows the change.
        FilterManager.resetFilter(this.lutFilter);
        this.gpuImageView.requestRender();
    }
}
