/*
 * Turns a JSON response into an AppConfig that holds app version data and up to three promotional
 * entries. parseResponse hands the object to parseConfig. parseConfig first checks the envelope:
 * status must equal 1 and a "data" object must exist. It then reads the optional "app",
 * "promo_view", "promo_launch" and "promo_exit" sections one by one, so any of them can be absent
 * without affecting the others.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public class AppConfigLoader extends JsonLoader {

    @Override
    protected Object parseResponse(JSONObject response) {
        return parseConfig(response);
    }

    public AppConfigLoader(Context context, String fileName) {
        super(context, fileName);
    }

    /**
     * Returns a non-null AppConfig on every path. A null response, a status other than 1 or a
     * missing data object each yield an untouched default config. A missing status also fails the
     * check, because optInt reads it as 0.
     */
    protected AppConfig parseConfig(JSONObject response) {
        AppConfig config = new AppConfig();
        if (response == null) {
            return config;
        }
        int status = response.optInt("status");
        if (status != 1) {
            return config;
        }
        JSONObject data = response.optJSONObject("data");
        if(data == null) {
            return config;
        }
        JSONObject app = data.optJSONObject("app");
        if(app != null) {
            AppVersionInfo info = new AppVersionInfo();
            // optInt falls back to 600000 and 1800000 when the key is missing or not numeric. The
            // remaining app fields fall back to 0, false or an empty string.
            info.setRequestTtl(app.optInt("request_ttl", 600000));
            info.setPromoTtl(app.optInt("promo_ttl", 1800000));
            info.setForceUpdate(app.optBoolean("force_update"));
            info.setVersionCode(app.optInt("version_code"));
            info.setPackageName(app.optString("pkg"));
            info.setTitle(app.optString("title"));
            info.setMessage(app.optString("message"));
            info.setUrl(app.optString("url"));
            info.setFontCount(app.optInt("font_count"));
            info.setFontUrl(app.optString("font_url"));
            config.setVersionInfo(info);
        }

        JSONObject promoView = data.optJSONObject("promo_view");
        if(promoView != null) {
            // Only this section passes the enable flag, and a missing flag reads as false. A
            // missing string key gives an empty string instead of null.
            config.setPromoItem(new PromoItem(promoView.optBoolean("enable"),
                    promoView.optString("icon", ""),
                    promoView.optString("title", ""),
                    promoView.optString("sponsored", ""),
                    promoView.optString("body", ""),
                    promoView.optString("cover", ""),
                    promoView.optString("url", ""),
                    promoView.optString("pkg", "")));
        }
        JSONObject promoLaunch = data.optJSONObject("promo_launch");
        if(promoLaunch != null) {
            // Launch and exit promos use the constructor without the enable flag but read the same
            // seven string keys.
            config.setPromoLaunch(new PromoItem(promoLaunch.optString("icon", ""),
                    promoLaunch.optString("title", ""),
                    promoLaunch.optString("sponsored", ""),
                    promoLaunch.optString("body", ""),
                    promoLaunch.optString("cover", ""),
                    promoLaunch.optString("url", ""),
                    promoLaunch.optString("pkg", "")));
        }
        JSONObject promoExit = data.optJSONObject("promo_exit");
        if(promoExit != null) {
            config.setPromoExit(new PromoItem(promoExit.optString("icon", ""),
                    promoExit.optString("title", ""),
                    promoExit.optString("sponsored", ""),
                    promoExit.optString("body", ""),
                    promoExit.optString("cover", ""),
                    promoExit.optString("url", ""),
                    promoExit.optString("pkg", "")));
        }

        return config;
    }
}
