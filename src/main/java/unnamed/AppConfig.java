package unnamed;

/**
 * The remote config: version info and the three promo slots, each null when the feed has none.
 */
public class AppConfig {
    private AppVersionInfo versionInfo;
    private PromoItem promoItem;
    private PromoItem promoLaunch;
    private PromoItem promoExit;

    public AppVersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(AppVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    /**
     * The promo shown in place of a missing ad and on the photo screen's promo button.
     */
    public PromoItem getPromoItem() {
        return promoItem;
    }

    public void setPromoItem(PromoItem promoItem) {
        this.promoItem = promoItem;
    }

    /**
     * The promo offered when the main menu starts.
     */
    public PromoItem getPromoLaunch() {
        return promoLaunch;
    }

    public void setPromoLaunch(PromoItem promoLaunch) {
        this.promoLaunch = promoLaunch;
    }

    /**
     * The promo offered when the user leaves the app.
     */
    public PromoItem getPromoExit() {
        return promoExit;
    }

    public void setPromoExit(PromoItem promoExit) {
        this.promoExit = promoExit;
    }
}
