package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Installed-app checks and the store, developer and browser links that the screens open.
 */
public class AppUtils {

    /**
     * A null or empty package name counts as not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Starts the app's launcher activity; nothing happens when it has none.
     */
    public static void launchApp(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Throwable t) {
            //ignore
        }
    }

    public static String getStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * Opens the package's page in the store app, or in the browser when no store app is there.
     */
    public static void openStorePage(Context context, String packageName) {
        openMarketOrWeb(context, "market://details?id=" + packageName, getStoreUrl(packageName));
    }

    public static void openDeveloperPage(Context context, String developerName) {
        openMarketOrWeb(context, "market://search?q=pub:" + developerName,
                "https://play.google.com/store/apps/developer?id=" + developerName);
    }

    /**
     * Views the link with whatever app handles it. Failures are ignored.
     */
    public static void openInBrowser(Context context, String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            //ignore
        }
    }

    private static void openMarketOrWeb(Context context, String marketLink, String webLink) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openInBrowser(context, webLink);
        }
    }
}
