/*
 * Parses background categories from a JSON response. Each object in the "data" array becomes a
 * BackgroundGroup built from its id, name, quote, total_bg, bg_image and bg_thumb values.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BgCategoryLoader extends JsonLoader {
    @Override
    protected Object parseResponse(JSONObject response) {
        return parseCategories(response);
    }

    public BgCategoryLoader(Context context, String fileName) {
        super(context, fileName);
    }

    /**
     * Returns null, not an empty list, when the response is null, the status is not 1, or data is
     * missing or empty, so callers must null-check. Entries that are not objects are skipped: a
     * data array of [{...}, 5] gives a one-item list.
     */
    protected ArrayList<BackgroundGroup> parseCategories(JSONObject response) {
        if(response == null) {
            return null;
        }
        int status = response.optInt("status");
        if(status != 1) {
            return null;
        }
        JSONArray array = response.optJSONArray("data");
        int size = array != null ? array.length() : 0;
        if(size <= 0) {
            return null;
        }
        ArrayList<BackgroundGroup> list = new ArrayList<>(size);
        JSONObject item;
        for(int i = 0; i < size; i++) {
            item = array.optJSONObject(i);
            if(item == null) {
                continue;
            }
            list.add(new BackgroundGroup(item.optInt("id"),
                    item.optString("name", ""), item.optString("quote", ""),
                    item.optInt("total_bg"), item.optString("bg_image", ""),
                    item.optString("bg_thumb", "")));
        }
        return list;
    }
}
