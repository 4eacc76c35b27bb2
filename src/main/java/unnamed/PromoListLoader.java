/*
 * Parses promoted apps from a JSON response. Each object in the "data" array becomes a PromoItem
 * built from its icon, title, sponsored, body, cover, url and pkg strings.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoListLoader extends JsonLoader {
    @Override
    protected Object parseResponse(JSONObject response) {
        return parsePromos(response);
    }

    public PromoListLoader(Context context, String fileName) {
        super(context, fileName);
    }

    /**
     * Returns an empty list, never null, for a null response, a status other than 1 or a missing
     * data array. Entries that are not objects are skipped, and missing keys become empty strings.
     */
    protected ArrayList<PromoItem> parsePromos(JSONObject response) {
        ArrayList<PromoItem> list = new ArrayList<>();
        if(response == null) {
            return list;
        }
        int status = response.optInt("status");
        if(status != 1) {
            return list;
        }
        JSONArray array = response.optJSONArray("data");
        if(array != null) {
            for(int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if(item != null) {
                    list.add(new PromoItem(item.optString("icon", ""),
                            item.optString("title", ""),
                            item.optString("sponsored", ""),
                            item.optString("body", ""),
                            item.optString("cover", ""),
                            item.optString("url", ""),
                            item.optString("pkg", "")));
                }
            }
        }
        return list;
    }
}
