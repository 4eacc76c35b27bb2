package unnamed;

/**
 * The "app" section of the remote config: the update offer, how often dialogs and requests may
 * repeat, and the font packs on offer.
 */
public class AppVersionInfo {
    private int requestTtl;
    private int promoTtl;
    private boolean forceUpdate;
    private int versionCode;
    private String packageName;
    private String title;
    private String message;
    private String url;
    private int fontCount;
    private String fontUrl;

    /**
     * Milliseconds during which a loaded feed is used again without a new request.
     */
    public int getRequestTtl() {
        return requestTtl;
    }

    public void setRequestTtl(int requestTtl) {
        this.requestTtl = requestTtl;
    }

    /**
     * Milliseconds between two showings of the update or promo dialog.
     */
    public int getPromoTtl() {
        return promoTtl;
    }

    public void setPromoTtl(int promoTtl) {
        this.promoTtl = promoTtl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Where the update is found.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFontCount() {
        return fontCount;
    }

    public void setFontCount(int fontCount) {
        this.fontCount = fontCount;
    }

    /**
     * Address pattern of the font packs, formatted with the 1-based pack number.
     */
    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }
}
