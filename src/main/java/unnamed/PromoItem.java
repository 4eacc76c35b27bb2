package unnamed;

/**
 * A promoted app of the config or the promo feed.
 */
public class PromoItem {
    private final boolean alwaysShown;
    private final String iconUrl;
    private final String title;
    private final String publisher;
    private final String description;
    private final String imageUrl;
    private final String link;
    private final String packageName;

    public PromoItem(String iconUrl, String title, String publisher, String description,
                     String imageUrl, String link, String packageName) {
        this(false, iconUrl, title, publisher, description, imageUrl, link, packageName);
    }

    /**
     * alwaysShown is the feed's "enable" flag.
     */
    public PromoItem(boolean alwaysShown, String iconUrl, String title, String publisher, String description,
                     String imageUrl, String link, String packageName) {
        this.alwaysShown = alwaysShown;
        this.iconUrl = iconUrl;
        this.title = title;
        this.publisher = publisher;
        this.description = description;
        this.imageUrl = imageUrl;
        this.link = link;
        this.packageName = packageName;
    }

    /**
     * True when the feed enables the promo, so it shows whether or not its app is installed.
     */
    public boolean isAlwaysShown() {
        return alwaysShown;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The cover picture.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Where the app is found, usually its store page.
     */
    public String getLink() {
        return link;
    }

    public String getPackageName() {
        return packageName;
    }
}
