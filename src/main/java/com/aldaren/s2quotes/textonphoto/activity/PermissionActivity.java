/*
 * Runs the runtime-permission flow that the app's other activities inherit. A subclass supplies
 * the permissions and the dialog message through getRequiredPermissions and getPermissionMessage,
 * then calls checkPermissions. If the permissions are already held, the answer comes back at once
 * through onPermissionResult(true). Otherwise a dialog either requests them or, when they can no
 * longer be requested, opens the app's settings page. The result of a request comes back through
 * onRequestPermissionsResult.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.aldaren.s2quotes.textonphoto.R;

import unnamed.ActivityUtils;
import unnamed.PermissionUtils;

public class PermissionActivity extends SuperActivity {

    /**
     * Results from other requests are ignored by matching against this code in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeLoader.native_setup(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that arrive after the activity has become unavailable are dropped, so subclasses
        // never react on a closing screen.
        if (!ActivityUtils.isActivityUnavailable(this)) {
            if (requestCode == REQUEST_CODE) {
                // The flag passed on is whatever PermissionUtils.allGranted reports for the
                // returned arrays.
                onPermissionResult(PermissionUtils.allGranted(this, permissions, grantResults));
            }
        }
    }

    /**
     * Subclasses may override this and may base the answer on their own state, so it is called
     * again each time rather than cached.
     */
    protected String[] getRequiredPermissions() {
        return new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, };
    }

    protected String getPermissionMessage() {
        return getString(R.string.dialog_message_grant_permission);
    }

    /**
     * The permissions are only checked here. The dialog is shown only when at least one is
     * missing.
     */
    protected void checkPermissions() {
        if (PermissionUtils.hasPermissions(this, getRequiredPermissions())) {
            onPermissionResult(true);
        } else {
            showPermissionDialog();
        }
    }

    protected void showPermissionDialog() {
        // When the permissions can no longer be requested, the user is sent to the app settings instead.
        final boolean canRequest = PermissionUtils.canRequestPermissions(this, getRequiredPermissions());
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.dialog_title_permissions)
                .setMessage(getPermissionMessage())
                .setNegativeButton(R.string.dialog_button_exit, null)
                .setPositiveButton(
                        canRequest ? R.string.dialog_button_ok : R.string.dialog_button_settings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (canRequest) {
                                        // Runtime permission requests exist only from API 23, so
                                        // on older systems the OK button does nothing further in
                                        // this branch.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            ActivityCompat.requestPermissions(
                                                    PermissionActivity.this,
                                                    getRequiredPermissions(), REQUEST_CODE);
                                        }
                                    } else {
                                        // Opens this package's app-details settings page, where
                                        // the user can grant permissions by hand. No result is
                                        // delivered back from there.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.parse("package:" + getPackageName()));
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                } catch (Throwable ignored) {
                                }
                            }
                        }).show();
    }

    /**
     * A hook for subclasses, which is empty here. It receives true when every required permission
     * is held.
     */
    protected void onPermissionResult(boolean granted) {}
}
