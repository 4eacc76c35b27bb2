package unnamed;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * The library's lookup filter, reused for every lookup table.
 */
public class LutFilter extends GPUImageLookupFilter {

    /**
     * The library loads the table's texture only once: this drops it on the GL thread, so the
     * next setBitmap loads the new table.
     */
    public void reset() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                destroy();
                ifNeedInit();
            }
        });
    }
}
