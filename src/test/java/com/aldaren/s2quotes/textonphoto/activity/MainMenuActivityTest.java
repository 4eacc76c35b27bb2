/*
 * Drives the main menu through several flows. These are creating a status (permission prompt, then
 * category picker), the settings redirect after a permanent denial, the error for an empty
 * category feed, the launch and exit promos, the update dialog driven by a cached config, and the
 * rate dialog. Each test seeds any JsonFetcher cache before calling start, so the loader reads the
 * seeded data on launch. Permission answers are delivered by calling onRequestPermissionsResult
 * directly after the explanation alert's positive button. Several tests call start again to check
 * what a later launch shows.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import static com.aldaren.s2quotes.textonphoto.TestHelper.click;
import static com.aldaren.s2quotes.textonphoto.TestHelper.latestAlert;
import static com.aldaren.s2quotes.textonphoto.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.JsonFetcher;
import unnamed.StringTable;
import unnamed.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every start, so lookups after a second start hit the newest instance.
     */
    private MainMenuActivity activity;

    @Rule
    public final TestHelper helper = new TestHelper();

    private void start() {
        activity = TestHelper.startMainMenu();
    }

    /** Keeps a config in the app's cache, where the loader takes it without asking the server. */
    private void cacheConfig(String versionCode, String forceUpdate) {
        // versionCode and forceUpdate are pasted into the JSON unquoted, so they must be a number
        // and a boolean literal as text.
        String config = "{\"status\":1,\"data\":{\"app\":{\"version_code\":" + versionCode + ",\"force_update\":"
                + forceUpdate + ",\"title\":\"New\",\"message\":\"Get it\",\"url\":\"https://example.com/update\","
                + "\"pkg\":\"com.aldaren.s2quotes.textonphoto\"}}}";
        // The cache file name comes from StringTable entry 1001 through toFileName, the same
        // scheme the empty-feed test uses with entry 1006.
        JsonFetcher.writeCache(app, config, StringUtils.toFileName(StringTable.getString(1001)));
    }

    private void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        // Registers the package with the shadow package manager, so the app finds it installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The order matters: the button opens an explanation alert, its positive button triggers the
     * request, and the permissions actually requested are read back and granted before the result
     * arrives.
     */
    private void clickCreateAndGrant() {
        activity.findViewById(R.id.btn_create_status).performClick();
        click(latestAlert().getButton(AlertDialog.BUTTON_POSITIVE));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Granting in the shadow before the callback keeps later permission checks consistent with
        // the GRANTED result below.
        shadowOf(app).grantPermissions(asked);
        // The result array holds two GRANTED entries, one for each permission when two are asked.
        activity.onRequestPermissionsResult(1103, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void createStatusOpensTheEditorWithTheCategoryQuoteAndFirstBackground() throws Exception {
        start();
        clickCreateAndGrant();
        // Categories load asynchronously, so the test waits until the alert with a list is the
        // latest one.
        waitFor(() -> latestAlert() != null && latestAlert().getListView() != null);
        AlertDialog categories = latestAlert();
        // The test feed yields three categories; position 1 is "Life".
        assertEquals(3, categories.getListView().getCount());
        assertEquals("Life", categories.getListView().getAdapter().getItem(1));
        // Selects position 1 before confirming; for example, choosing "Life" leads to category 2's
        // first background, bg_0.
        categories.getListView().performItemClick(null, 1, 1);
        click(categories.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(GPUImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Life is what happens while you are making other plans.", editor.getStringExtra("KEY_TEXT"));
        assertEquals("http://127.0.0.1:8731/backgrounds/2/bg_0.png", editor.getStringExtra("KEY_DATA_RESULT"));
    }

    @Test
    public void aPermissionRefusedForGoodSendsTheUserToTheAppSettings() throws Exception {
        start();
        activity.findViewById(R.id.btn_create_status).performClick();
        click(latestAlert().getButton(AlertDialog.BUTTON_POSITIVE));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Both permissions are denied and never granted in the shadow, so the next click takes the
        // refused-for-good path.
        activity.onRequestPermissionsResult(1103, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Clears recorded dialogs so latestAlert returns the one the second click opens, not the
        // earlier explanation.
        ShadowDialog.reset();
        activity.findViewById(R.id.btn_create_status).performClick();
        AlertDialog again = latestAlert();
        assertEquals(app.getString(R.string.dialog_button_settings), again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(again.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package URI.
        assertEquals("package:com.aldaren.s2quotes.textonphoto", settings.getDataString());
    }

    @Test
    public void createStatusWithoutCategoriesShowsTheDownloadError() throws Exception {
        // The loader answers null both for an unreachable feed (JsonLoaderTest) and for an empty one.
        JsonFetcher.writeCache(app, "{\"status\":1,\"data\":[]}", StringUtils.toFileName(StringTable.getString(1006)));
        start();
        // Granted up front, so the click goes straight to loading categories with no permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_create_status).performClick();
        // Waits for this exact text; an unrelated toast keeps it waiting until the helper gives
        // up.
        waitFor(() -> app.getString(R.string.toast_download_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstStartOffersTheLaunchPromoOnceAnInterval() throws Exception {
        start();
        // On a first launch with no cached config, the launch promo is the latest alert.
        AlertDialog promo = latestAlert();
        assertEquals("Pixel Run", ((TextView) promo.findViewById(R.id.promo_title)).getText().toString());
        // The cancel button is hidden on the launch promo; the exit promo later shows one.
        assertEquals(View.GONE, promo.findViewById(R.id.promo_button_cancel).getVisibility());
        promo.findViewById(R.id.promo_button_install).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promo.app2",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Exit closes only the dialog; the activity keeps running.
        promo.findViewById(R.id.promo_button_exit).performClick();
        assertTrue(!promo.isShowing() && !activity.isFinishing());
        // No newer version is cached, so the update button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_app_update).getVisibility());

        ShadowDialog.reset();
        // A second launch within the interval shows no promo.
        start();
        assertNull(latestAlert());
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndButton() throws Exception {
        // Version 5, not forced; together with the version-4 check below, this shows the installed
        // version code is at least 4 and below 5.
        cacheConfig("5", "false");
        start();
        AlertDialog update = latestAlert();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_app_update).getVisibility());
        // An unforced update keeps its negative button.
        assertNotNull(update.getButton(AlertDialog.BUTTON_NEGATIVE));
        click(update.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("https://example.com/update", shadowOf(activity).getNextStartedActivity().getDataString());

        // The button offers it again at once, while the start waits for the interval unless forced.
        ShadowDialog.reset();
        activity.findViewById(R.id.btn_app_update).performClick();
        assertNotNull(latestAlert());
        ShadowDialog.reset();
        // A restart within the interval shows nothing, unlike the update button just above.
        start();
        assertNull(latestAlert());
        cacheConfig("5", "true");
        // A forced update shows on start despite the interval and hides its negative button.
        start();
        assertEquals(View.GONE, latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        cacheConfig("4", "true");
        ShadowDialog.reset();
        start();
        // Version 4 is not newer than the installed one, so even with force set the button stays
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_app_update).getVisibility());
    }

    @Test
    public void backOffersTheExitPromoUntilItsAppIsInstalledThenTheRateDialog() throws Exception {
        start();
        // The first back press offers the exit promo instead of leaving.
        activity.onBackPressed();
        AlertDialog exit = latestAlert();
        assertEquals("Daily Words", ((TextView) exit.findViewById(R.id.promo_title)).getText().toString());
        exit.findViewById(R.id.promo_button_cancel).performClick();
        assertTrue(!exit.isShowing() && !activity.isFinishing());

        // Once the promoted app is installed, the next back press skips that promo and opens the
        // rate dialog.
        installPackage("com.example.promo.app3");
        activity.onBackPressed();
        AlertDialog rate = latestAlert();
        click(rate.getButton(AlertDialog.BUTTON_POSITIVE));
        // The rate button opens this app's market page.
        assertEquals("market://details?id=com.aldaren.s2quotes.textonphoto",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The negative button of the same dialog ends the activity.
        click(rate.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
    }
}
