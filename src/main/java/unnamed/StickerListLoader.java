/*
 * Turns the JSON sticker feed into StickerItem packs for the JsonLoader base class, which hands it
 * the parsed response.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerListLoader extends JsonLoader {
    @Override
    protected Object parseResponse(JSONObject response) {
        return parseStickers(response);
    }

    public StickerListLoader(Context context, String fileName) {
        super(context, fileName);
    }

    /**
     * The sticker packs of the feed. An empty list, never null, on any failure; entries that are
     * not objects are skipped.
     */
    protected ArrayList<StickerItem> parseStickers(JSONObject response) {
        ArrayList<StickerItem> list = new ArrayList<>();
        // A missing status counts as 0, so it too gives the empty list.
        if (response == null || response.optInt("status") != 1) {
            return list;
        }
        JSONArray data = response.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item != null) {
                // A missing name or path becomes "" and a missing count 0. A pack is locked only
                // when its "lock" equals the LOCKED value.
                list.add(new StickerItem(item.optString("name", ""), item.optString("path", ""),
                        item.optInt("count"), item.optInt("lock") == LockState.LOCKED.getValue()));
            }
        }
        return list;
    }
}
