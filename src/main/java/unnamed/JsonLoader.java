package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Base of the feed loaders. A feed is fetched with JsonFetcher and kept in the cache file given to
 * the constructor. A cache younger than the request TTL is used without a request unless the load
 * is forced; a failed request (no answer, not JSON, or a status other than 1) falls back to the
 * cache. The subclass turns the JSON, or null when there is none, into its result.
 */
public abstract class JsonLoader {
    /**
     * Preference holding the config's request TTL in milliseconds.
     */
    public static final String KEY_REQUEST_TTL = "REQUEST_TTL";
    private static final long DEFAULT_REQUEST_TTL = 600000;

    private final Context context;
    private final String fileName;

    public JsonLoader(Context context, String fileName) {
        this.context = context.getApplicationContext();
        this.fileName = fileName;
    }

    protected abstract Object parseResponse(JSONObject response);

    public Object load(String url) {
        return load(url, false);
    }

    public Object load(String url, boolean force) {
        JSONObject json = null;
        long age = System.currentTimeMillis() - JsonFetcher.cacheLastModified(context, fileName);
        if (!force && age < PrefsHelper.getLong(context, KEY_REQUEST_TTL, DEFAULT_REQUEST_TTL)) {
            json = JsonFetcher.loadCachedJson(context, fileName);
        }
        if (json == null) {
            json = JsonFetcher.fetchJson(url);
            if (json != null && json.optInt("status") == 1) {
                JsonFetcher.writeCache(context, json.toString(), fileName);
            } else {
                json = JsonFetcher.loadCachedJson(context, fileName);
            }
        }
        return parseResponse(json);
    }
}
