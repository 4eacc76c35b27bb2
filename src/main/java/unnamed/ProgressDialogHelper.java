package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One loading dialog per activity, shared by every caller on that screen, so a load that shows it
 * and a callback that dismisses it reach the same dialog.
 */
public class ProgressDialogHelper {
    private static final Map<Activity, ProgressDialogHelper> instances = new WeakHashMap<>();

    private final Activity activity;
    private ProgressDialog dialog;

    private ProgressDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public static synchronized ProgressDialogHelper getInstance(Activity activity) {
        ProgressDialogHelper helper = instances.get(activity);
        if (helper == null) {
            helper = new ProgressDialogHelper(activity);
            instances.put(activity, helper);
        }
        return helper;
    }

    /**
     * Does nothing once the activity is finishing, since its window can no longer show a dialog.
     */
    public void show() {
        if (ActivityUtils.isActivityUnavailable(activity)) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) {
            dialog.setMessage(null);
            dialog.show();
        }
    }

    /**
     * Shows the dialog, with the percentage of a download.
     */
    public void setProgress(int progress) {
        show();
        if (dialog != null) {
            dialog.setMessage(progress + "%");
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable t) {
            //ignore: the window may already be gone
        }
    }
}
