package unnamed;

/**
 * A category of the background feed: its quote and its numbered pictures, found by formatting
 * the image and thumb patterns with 0 to getCount()-1.
 */
public class BackgroundGroup {
    private final int id;
    private final String name;
    private final String text;
    private final int count;
    private final String imageFormat;
    private final String thumbFormat;

    public BackgroundGroup(int id, String name, String text, int count, String imageFormat, String thumbFormat) {
        this.id = id;
        this.name = name;
        this.text = text;
        this.count = count;
        this.imageFormat = imageFormat;
        this.thumbFormat = thumbFormat;
    }

    /**
     * The category id that the quotes feed is asked with.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The category's quote.
     */
    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public String getThumbFormat() {
        return thumbFormat;
    }
}
