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

    public BgCategoryLoader(Context context, String url) {
        super(context, url);
    }

    /**
     * Returns null, not an empty list, for a null response, a status other than 1, or an empty
     * data array. Callers must check for null.
     */
    protected ArrayList<BackgroundGroup> parseCategories(JSONObject response) {
        if(response == null) {
            return null;
        }
        // A missing status reads as 0 and is rejected.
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
        JSONObject tmp;
        for(int i = 0; i < size; i++) {
            // Entries that are not objects are skipped, so the list can end up shorter than size.
            tmp = array.optJSONObject(i);
            if(tmp == null) {
                continue;
            }
            list.add(new BackgroundGroup(tmp.optInt("id"),
                    tmp.optString("name", ""), tmp.optString("quote", ""),
                    tmp.optInt("total_bg"), tmp.optString("bg_image", ""),
                    tmp.optString("bg_thumb", "")));
        }
        return list;
    }
}
