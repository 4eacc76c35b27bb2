/*
 * Runs the app's home screen. Four buttons lead to the category picker, the user's album, a promo
 * screen and settings, while remote config drives the update and promo dialogs. The two photo
 * buttons go through checkPermissions, and lastClickedId records which one was pressed so
 * onPermissionResult can open the matching screen. adConfig is a static field filled by
 * loadConfigs and read by checkAdConfig, checkForUpdate and onBackPressed, which do nothing or
 * fall back while it is null. The update dialog and the launch promo share one stored DIALOG_TIME
 * stamp that throttles both.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdManager;
import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.glide.GlideApp;
import com.aldaren.s2quotes.textonphoto.glide.GlideHelper;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.AppConfigLoader;
import unnamed.AppUtils;
import unnamed.AppVersionInfo;
import unnamed.BackgroundGroup;
import unnamed.DeviceUtils;
import unnamed.JsonLoader;
import unnamed.PackageUtils;
import unnamed.PrefsHelper;
import unnamed.PromoItem;
import unnamed.StringTable;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class MainMenuActivity extends QuotesActivity implements View.OnClickListener {
  /**
   * Static, so the loaded config outlives this activity and is shared by every instance; it stays
   * null until loadConfigs returns a value.
   */
  private static AppConfig adConfig;
  private View appUpdateButton;
  /**
   * Id of the last clicked button, kept so the later permission result knows which flow to
   * continue.
   */
  private int lastClickedId;
  /**
   * Index into the category list last chosen in the dialog. It starts at 0 and persists between
   * openings of the dialog.
   */
  private int selectedCategoryIndex;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_menu);

    appUpdateButton = findViewById(R.id.btn_app_update);
    appUpdateButton.setOnClickListener(this);

    findViewById(R.id.btn_create_status).setOnClickListener(this);   // btn category
    findViewById(R.id.btn_my_status).setOnClickListener(this);       // btn my album
    findViewById(R.id.btn_ad_bonus).setOnClickListener(this);        // btn ad bonus
    findViewById(R.id.btn_setting).setOnClickListener(this);         // btn setting

    try {
      TextView textTitle = findViewById(R.id.text_title);
      // If the font asset or the view lookup fails, the title keeps its default typeface and the
      // error is ignored.
      Typeface font = Typeface.createFromAsset(getResources().getAssets(), "fonts/Smoothy-Cursive.ttf");
      textTitle.setTypeface(font);
    } catch (Throwable e) { }

    attachAdView(R.id.parent_ad_view, nativeAdListener);
    initAds();
  }

  @Override
  protected void onDestroy() {
    AdManager.release();
    GlideHelper.release();
    releaseAds();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    try {
      // The exit promo is offered only when one is configured and its package is not installed;
      // any exception here falls back to the default back behaviour.
      PromoItem promo = adConfig != null ? adConfig.getPromoExit() : null;
      boolean needPromo = promo != null && !AppUtils.isAppInstalled(MainMenuActivity.this, promo.getPackageName());
      if (needPromo) {
        showPromoDialog(promo, true);
      } else {
        showExitDialog();
      }
    } catch (Exception e) {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View v) {
    // Stored before dispatch so onPermissionResult can tell the create and album buttons apart.
    lastClickedId = v.getId();
    switch (v.getId()) {
      case R.id.btn_app_update:
        checkForUpdate();
        break;
      case R.id.btn_ad_bonus:
        // open bonus activity
        startActivity(new Intent(MainMenuActivity.this, PromoAppActivity.class));
        break;
      case R.id.btn_setting:
        // open setting activity
        startActivity(new Intent(MainMenuActivity.this, SettingActivity.class));
        break;
      // Both buttons need storage permission first; the actual screen opens from
      // onPermissionResult.
      case R.id.btn_create_status:  // open category dialog
      case R.id.btn_my_status:      // open my album
        checkPermissions();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful result for request 1001 that carries data is handled. The KEY_DATA_RESULT
    // path must name an existing file, or an error toast shows.
    if (resultCode == RESULT_OK && data != null && requestCode == 1001) {
      String filePath = data.getStringExtra("KEY_DATA_RESULT");
      if (filePath != null && new File(filePath).exists()) {
        Intent intent = new Intent(MainMenuActivity.this, GPUImageActivity.class);
        intent.putExtra("KEY_DATA_RESULT", filePath);
        startActivity(intent);
      } else {
        ToastUtils.showToast(MainMenuActivity.this, R.string.toast_error);
      }
    }
  }

  @Override
  protected String getPermissionMessage() {
    return getString(R.string.dialog_message_storage_permission);
  }

  @Override
  protected void onPermissionResult(boolean granted) {
    // A denied permission ends both flows silently here.
    if (!granted) {
      return;
    }
    if (lastClickedId == R.id.btn_create_status) {
      showCategoryDialog();
    } else if (lastClickedId == R.id.btn_my_status) {
      // The album opens only from the ad callback, so it waits until runAfterAd reports the ad
      // step finished.
      runAfterAd(new AdCallback() {
        @Override
        public void onAdFinished() {
          startActivity(new Intent(MainMenuActivity.this, MyAlbumActivity.class));
        }
      }, pickAdChance(100, 2));
    }
  }

  // choose  background category type
  private void showCategoryDialog() {
    loadCollections(new CollectionCallback() {
      @Override
      public void onCollectionLoaded(ArrayList<BackgroundGroup> groups) {
        // Names are copied in list order, so the dialog's item index equals the index into groups.
        // For groups A, B and C, choosing item 2 selects C.
        String[] values = new String[groups.size()];
        int index = 0;
        for (BackgroundGroup background : groups) {
          values[index] = background.getName();
          index++;
        }

        new AlertDialog.Builder(MainMenuActivity.this, R.style.DialogThemeDark)
                .setTitle(R.string.dialog_title_categories)
                .setSingleChoiceItems(values, selectedCategoryIndex, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    selectedCategoryIndex = which;
                  }
                })
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    runAfterAd(new AdCallback() {
                      @Override
                      public void onAdFinished() {
                        try {
                          // If the stored index no longer fits the list, for example 3 when only
                          // three groups load, get throws and the catch shows the error toast.
                          BackgroundGroup group = groups.get(selectedCategoryIndex);
                          Intent intent = new Intent(MainMenuActivity.this, GPUImageActivity.class);
                          intent.putExtra("KEY_TEXT", group.getText());
                          // The image path comes from formatting the group's pattern with 0, so a
                          // pattern such as bg_%d.jpg gives bg_0.jpg.
                          intent.putExtra("KEY_DATA_RESULT", String.format(group.getImageFormat(), 0));
                          startActivity(intent);
                        } catch (Throwable e) {
                          ToastUtils.showToast(MainMenuActivity.this, R.string.toast_error);
                        }
                      }
                    });
                  }
                })
                .show();
      }

      @Override
      public void onError(String message) {
        // A failed collection load shows a download error toast and no dialog.
        ToastUtils.showToast(MainMenuActivity.this, R.string.toast_download_error);
      }
    });
  }

  private void testActivity() {
    String filePath = DeviceUtils.isTestDevice() ? "/storage/emulated/0/1DEP/a (10).jpg" : "/storage/emulated/0/DCIM/Camera/PANO_20190222_151215.jpg";
    String quote = "Ra đời trăm trận trăm thắng, về nhà không thắng nổi người đàn bà.";
    Intent intent = new Intent(MainMenuActivity.this, GPUImageActivity.class);
    intent.putExtra("KEY_TEXT", quote);
    intent.putExtra("KEY_DATA_RESULT", filePath);
    startActivity(intent);
    finish();
  }

  /**
   * Builds a loader whose file name is derived from the config URL and returns its result cast to
   * AppConfig; force is passed through unchanged.
   */
  public static AppConfig loadAdConfig(Context context, boolean force) {
    String url = StringTable.getString(1001);
    String fileName = StringUtils.toFileName(url);
    AppConfigLoader loader = new AppConfigLoader(context, fileName);
    return (AppConfig) loader.load(url, force);
  }

  @Override
  protected void loadConfigs() {
    super.loadConfigs();
    // Uses the application context and force false, and stores the result in the static field.
    adConfig = loadAdConfig(getApplicationContext(), false);
  }

  @Override
  protected void checkAdConfig() {
    super.checkAdConfig();
    // Nothing happens unless both the config and its version info exist.
    if (adConfig != null && adConfig.getVersionInfo() != null) {
      AppVersionInfo versionInfo = adConfig.getVersionInfo();
      Context context = getApplicationContext();
      // The request TTL is stored on every check, whether or not a dialog follows.
      PrefsHelper.putLong(context, JsonLoader.KEY_REQUEST_TTL, versionInfo.getRequestTtl());

      // An update is offered only if the version code is above 4, title, message and URL are all
      // non-empty, and the package is either not installed or matches this app's own package.
      boolean needUpdate = versionInfo.getVersionCode() > 4
              && !isAnyEmpty(new String[] { versionInfo.getTitle(), versionInfo.getMessage(), versionInfo.getUrl() })
              && (!AppUtils.isAppInstalled(context, versionInfo.getPackageName())
              || PackageUtils.matchesPackage(versionInfo.getPackageName(), "com.aldaren.s2quotes.textonphoto"));
      if (!needUpdate) {
        PromoItem promo = adConfig.getPromoLaunch();
        if (promo != null && !AppUtils.isAppInstalled(context, promo.getPackageName())) {
          long timeShow = PrefsHelper.getLong(context, "DIALOG_TIME", 0L);
          // A promo TTL of zero or less falls back to 30 minutes (30 * 60 * 1000 = 1,800,000 ms).
          // With no stored stamp, timeShow is 0, so the first check passes.
          int interval = versionInfo.getPromoTtl() <= 0 ? 30 * 60 * 1000 : versionInfo.getPromoTtl();
          // A negative stored stamp blocks the launch promo for good. The new stamp is written
          // before the dialog shows, which starts the next interval.
          if (timeShow >= 0L && System.currentTimeMillis() - timeShow >= interval) {
            PrefsHelper.putLong(context, "DIALOG_TIME", System.currentTimeMillis());
            showPromoDialog(promo, false);
          }
        }
      } else {
        // When an update is due, the update button is revealed and the timed update dialog is
        // tried; the launch promo is skipped.
        if (appUpdateButton != null) {
          appUpdateButton.setVisibility(View.VISIBLE);
        }
        showUpdateDialog(versionInfo, false);
      }
    }
  }

  /**
   * Manual check from the update button. The same rule as checkAdConfig decides, but the dialog
   * shows at once with no time throttle.
   */
  private void checkForUpdate() {
    if (adConfig == null || adConfig.getVersionInfo() == null) {
      return;
    }
    AppVersionInfo versionInfo = adConfig.getVersionInfo();
    Context context = getApplicationContext();
    PrefsHelper.putLong(context, JsonLoader.KEY_REQUEST_TTL, versionInfo.getRequestTtl());

    boolean needUpdate = versionInfo.getVersionCode() > 4
            && !isAnyEmpty(new String[] { versionInfo.getTitle(), versionInfo.getMessage(), versionInfo.getUrl() })
            && (!AppUtils.isAppInstalled(context, versionInfo.getPackageName())
            || PackageUtils.matchesPackage(versionInfo.getPackageName(), "com.aldaren.s2quotes.textonphoto"));
    // When no update is due, the click does nothing visible.
    if (needUpdate) {
      showUpdateDialog(versionInfo, true);
    }
  }

  /**
   * With showNow true the dialog shows at once. With false, it shows only after the interval has
   * passed or when the update is forced, and the time is stored then.
   */
  private void showUpdateDialog(final AppVersionInfo info, boolean showNow) {
    // This shares the DIALOG_TIME stamp with the launch promo, so showing either one postpones the
    // other by the same interval.
    if (!showNow) {
      long timeShow = PrefsHelper.getLong(this, "DIALOG_TIME", 0L);
      // Same fallback as the promo: a TTL of 0 or less means 30 minutes. A forced update bypasses
      // both the interval and a negative stamp.
      int interval = info.getPromoTtl() <= 0 ? 30 * 60 * 1000 : info.getPromoTtl();
      if ((timeShow >= 0L && System.currentTimeMillis() - timeShow >= interval) || info.isForceUpdate()) {
        PrefsHelper.putLong(this, "DIALOG_TIME", System.currentTimeMillis());
        showNow = true;
      }
    }
    if (!showNow) {
      return;
    }

    // A forced update makes the dialog non-cancelable and drops the Later button, so only Update
    // remains.
    boolean cancelable = !info.isForceUpdate();
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setCancelable(cancelable)
            .setTitle(StringUtils.toDisplayText(info.getTitle()))
            .setMessage(StringUtils.toDisplayText(info.getMessage()))
            .setPositiveButton(R.string.dialog_button_update, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Update opens the URL from the version info through openLink.
                openLink(info.getUrl());
              }
            });
    if (cancelable) {
      builder.setNegativeButton(R.string.dialog_button_later, null);
    }
    AlertDialog dialog = builder.create();
    applyDialogTheme(dialog, getThemeId());
    if (!dialog.isShowing()) {
      dialog.show();
    }
  }

  private void showPromoDialog(final PromoItem promo, boolean exitDialog) {
    TextView titleView = (TextView) getLayoutInflater().inflate(R.layout.layout_promo_title, null);
    View contentView = getLayoutInflater().inflate(R.layout.layout_promo_content, null);
    final ImageView iconView = contentView.findViewById(R.id.promo_icon);
    TextView titleTextView = contentView.findViewById(R.id.promo_title);
    TextView publisherTextView = contentView.findViewById(R.id.promo_puslisher);
    final ImageView coverView = contentView.findViewById(R.id.promo_cover);
    TextView bodyTextView = contentView.findViewById(R.id.promo_body);
    TextView exitButton = contentView.findViewById(R.id.promo_button_exit);
    final TextView cancelButton = contentView.findViewById(R.id.promo_button_cancel);
    TextView downloadButton = contentView.findViewById(R.id.promo_button_install);

    exitButton.setText(R.string.dialog_button_exit);
    downloadButton.setText(R.string.dialog_button_ok);
    // The cancel button appears only for the exit promo. There, exit finishes the activity and
    // cancel just closes the dialog.
    cancelButton.setVisibility(exitDialog ? View.VISIBLE : View.GONE);

    titleTextView.setText(StringUtils.toDisplayText(promo.getTitle()));
    publisherTextView.setText(promo.getPublisher());
    bodyTextView.setText(StringUtils.toDisplayText(promo.getDescription()));

    // Images load with the application context, so the requests are not tied to this activity's
    // lifecycle.
    GlideApp.with(getApplicationContext()).asBitmap().load(promo.getIconUrl())
            .apply(GlideHelper.defaultOptions()).into(iconView);
    GlideApp.with(getApplicationContext()).asBitmap().load(promo.getImageUrl())
            .apply(GlideHelper.defaultOptions()).into(coverView);

    // show dialog
    final AlertDialog dialog = new AlertDialog.Builder(this)
            .setCustomTitle(titleView)
            .setView(contentView)
            .setCancelable(false)
            .create();
    // click events
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Icon, title, cover and the install button all open the promo link without closing the
        // dialog. Because the dialog is not cancelable, only cancel or exit dismisses it.
        switch (v.getId()) {
          case R.id.promo_icon:
          case R.id.promo_title:
          case R.id.promo_cover:
          case R.id.promo_button_install:
            openLink(promo.getLink());
            break;
          case R.id.promo_button_cancel:
            dialog.dismiss();
            break;
          case R.id.promo_button_exit:
            dialog.dismiss();
            // For the launch promo, the exit button only closes the dialog.
            if (exitDialog) {
              finish();
            }
            break;
          default:
            break;
        }
      }
    };
    iconView.setOnClickListener(clickListener);
    titleTextView.setOnClickListener(clickListener);
    coverView.setOnClickListener(clickListener);
    downloadButton.setOnClickListener(clickListener);
    exitButton.setOnClickListener(clickListener);
    cancelButton.setOnClickListener(clickListener);
    if (!dialog.isShowing()) {
      dialog.show();
    }
  }

  @Override
  public int getThemeId() {
    // Fixed theme value, also handed to applyDialogTheme for the update dialog.
    return 1090519039;
  }
}
