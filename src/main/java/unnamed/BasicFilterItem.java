/*
 * Holds one adjustment row: its icon, its title, its own filter object made once by reflection,
 * and the seek bar value the row is set to.
 */
package unnamed;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * One basic adjustment: its icon, title and filter, and the progress that it is set to.
 */
public class BasicFilterItem {
    private int imageRes;
    private String title;
    private GPUImageFilter filter;
    private int defaultProgress = 50;
    /**
     * defaultProgress is declared first, so it already holds 50 here. If the two lines were
     * swapped, progress would start at 0.
     */
    private int progress = defaultProgress;

    public BasicFilterItem(int imageRes, String title, Class<? extends GPUImageFilter> filterClass) {
        this.imageRes = imageRes;
        this.title = title;
        try {
            // The filter class needs a public no-argument constructor. A class without one fails
            // here with IllegalArgumentException.
            this.filter = filterClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public int getDefaultProgress() {
        return defaultProgress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
