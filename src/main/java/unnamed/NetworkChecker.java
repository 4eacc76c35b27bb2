/*
 * Asks the system connectivity service whether the device has a usable network right now.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    /**
     * True when a network is connected or connecting.
     */
    public static boolean isAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            return info != null && info.isConnectedOrConnecting();
        } catch (Throwable t) {
            // Any exception while asking counts as no network, so callers never have to catch one.
            return false;
        }
    }
}
