package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.aldaren.s2quotes.textonphoto.TestHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The feed loaders against the content server: cache, freshness, force and the fall-backs.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonLoaderTest {
    private static final String DEAD = "http://127.0.0.1:1/backgrounds.json";
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final TestHelper helper = new TestHelper();

    @SuppressWarnings("unchecked")
    private ArrayList<BackgroundGroup> groups(String url, boolean force) {
        return (ArrayList<BackgroundGroup>) new BgCategoryLoader(context, "bg.json").load(url, force);
    }

    @Test
    public void fetchedFeedIsParsedAndCached() {
        String url = StringTable.getString(1006);
        ArrayList<BackgroundGroup> list = groups(url, false);
        assertEquals(3, list.size());
        assertEquals("Love", list.get(0).getName());
        assertEquals(4, list.get(0).getCount());
        assertTrue(JsonFetcher.readCache(context, "bg.json").contains("Friendship"));
        // The quotes feed of a category is found through the formatted address.
        ArrayList<String> quotes = (ArrayList<String>) new QuoteListLoader(context, "q.json")
                .load(StringTable.format(1007, list.get(1).getId()));
        assertEquals("Every day is a fresh start.", quotes.get(1));
    }

    @Test
    public void freshCacheServesWithoutRequestUnlessForced() {
        groups(StringTable.getString(1006), false);
        // Within the TTL the dead address is never asked; forced, it is, and the cache still answers.
        assertEquals(3, groups(DEAD, false).size());
        assertEquals(3, groups(DEAD, true).size());
    }

    @Test
    public void staleCacheIsRefetchedAndKeptWhenTheAnswerIsBad() {
        JsonFetcher.writeCache(context, "{\"status\":1,\"data\":[{\"id\":9,\"name\":\"Old\"}]}", "bg.json");
        PrefsHelper.putLong(context, JsonLoader.KEY_REQUEST_TTL, 0);
        // A missing file (404) and a status other than 1 both leave the old cache in use.
        assertEquals("Old", groups("http://127.0.0.1:8731/missing.json", false).get(0).getName());
        JsonFetcher.writeCache(context, "{\"status\":0}", "other.json");
        assertNull(new BgCategoryLoader(context, "other.json").load(DEAD));
        assertEquals(3, groups(StringTable.getString(1006), false).size());
    }

    @Test
    public void noFeedAndNoCache() {
        assertNull(groups(DEAD, false));
        assertTrue(((ArrayList<?>) new PromoListLoader(context, "p.json").load(DEAD)).isEmpty());
        AppConfig config = (AppConfig) new AppConfigLoader(context, "c.json").load(DEAD);
        assertNull(config.getVersionInfo());
    }
}
