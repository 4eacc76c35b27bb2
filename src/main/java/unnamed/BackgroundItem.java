package unnamed;

/**
 * One background: the thumbnail shown in the grid and the picture that is applied.
 */
public class BackgroundItem {
    private final String imageUrl;
    private final String path;

    public BackgroundItem(String thumbUrl, String path) {
        this.imageUrl = thumbUrl;
        this.path = path;
    }

    /**
     * The thumbnail.
     */
    public String getThumbUrl() {
        return imageUrl;
    }

    /**
     * The full picture.
     */
    public String getPath() {
        return path;
    }
}
