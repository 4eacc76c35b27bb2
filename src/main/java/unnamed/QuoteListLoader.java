/*
 * Extracts quote strings from a JSON response, taking the "quote" value of each object in the
 * "data" array.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteListLoader extends JsonLoader {
    @Override
    protected Object parseResponse(JSONObject response) {
        return parseQuotes(response);
    }

    public QuoteListLoader(Context context, String fileName) {
        super(context, fileName);
    }

    /**
     * Returns null when the response is null, the status is not 1, or data is missing or empty.
     * Entries that are not objects are skipped. An object without "quote" adds an empty string, so
     * the list can contain blanks.
     */
    protected ArrayList<String> parseQuotes(JSONObject response) {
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
        ArrayList<String> list = new ArrayList<>(size);
        JSONObject item;
        for(int i = 0; i < size; i++) {
            item = array.optJSONObject(i);
            if(item != null) {
                list.add(item.optString("quote", ""));
            }
        }
        return list;
    }
}
