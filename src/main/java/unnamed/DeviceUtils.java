package unnamed;

import android.os.Build;

public class DeviceUtils {

    /**
     * True on an emulator build.
     */
    public static boolean isTestDevice() {
        return Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic");
    }
}
