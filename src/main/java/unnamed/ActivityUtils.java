package unnamed;

import android.app.Activity;

/**
 * Checks made before a background task or a callback touches an activity.
 */
public class ActivityUtils {

    /**
     * True for a null activity, or one that is finishing or destroyed, so its views and dialogs
     * must not be used any more.
     */
    public static boolean isActivityUnavailable(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
