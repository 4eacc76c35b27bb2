package unnamed;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtils {

    /**
     * Without a context the system resources are used.
     */
    public static Resources getResources(Context context) {
        return context != null ? context.getResources() : Resources.getSystem();
    }
}
