package unnamed;

/**
 * One background: the thumbnail shown in the grid and the picture that is applied.
 */
public class BackgroundItem {
    private final String thumbUrl;
    private final String path;

    public BackgroundItem(String thumbUrl, String path) {
        this.thumbUrl = thumbUrl;
        this.path = path;
    }

    /**
     * The thumbnail.
     */
    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * The full picture.
     */
    public String getPath() {
        return path;
    }
}
