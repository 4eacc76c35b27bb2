package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks. A permission counts as asked once a result for it came back.
 */
public class PermissionUtils {

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every requested permission was granted. An empty result, as after a cancelled
     * request, is a refusal.
     */
    public static boolean allGranted(Context context, String[] permissions, int[] grantResults) {
        for (String permission : permissions) {
            asked(context).edit().putBoolean(permission, true).apply();
        }
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * False once every missing permission was refused with "don't ask again": the system then
     * shows no request, and only the app's settings page can grant it.
     */
    public static boolean canRequestPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && (!asked(activity).getBoolean(permission, false)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))) {
                return true;
            }
        }
        return false;
    }

    private static android.content.SharedPreferences asked(Context context) {
        return context.getSharedPreferences("permissions_asked", Context.MODE_PRIVATE);
    }
}
