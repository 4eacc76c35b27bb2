package unnamed;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * An item of the filter feeds: its name, thumbnail, lock state, colour, and path (the filter's key,
 * or the address of its lookup table), with the filter made from it and the strength it is set to.
 * Made with no item data it is the plain filter that leaves the picture as it is.
 */
public class FilterEffect extends GPUImageFilter {
    private String name;
    private String thumbUrl;
    private LockState lockState = LockState.NONE;
    private boolean adjustable;
    private int color;
    private String path;
    private GPUImageFilter filter;
    private int intensity = 50;

    public FilterEffect() {
    }

    public FilterEffect(String name, String thumbUrl, LockState lockState, boolean adjustable) {
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.lockState = lockState;
        this.adjustable = adjustable;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public LockState getLockState() {
        return lockState;
    }

    public void setLockState(LockState lockState) {
        this.lockState = lockState;
    }

    public boolean isAdjustable() {
        return adjustable;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }
}
