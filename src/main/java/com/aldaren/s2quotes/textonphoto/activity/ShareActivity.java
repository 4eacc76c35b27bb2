/*
 * Shows a saved image and lets the user send it onward. onCreate reads the file path from the
 * launching intent and finishes at once if the path is empty or the file is missing. Otherwise it
 * shows a thumbnail, the saved path, share buttons and a rating bar. Each app-specific button
 * checks that its target app is installed and then passes that package to the superclass
 * shareImage, or shows a not-found toast; the generic button passes null. The openedFromIntent
 * flag decides whether back and home go through runAfterAd or leave at once.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.appsupport.internal.ads.OnReadyCallback;
import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.glide.GlideOptions;
import com.aldaren.s2quotes.textonphoto.glide.GlideApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.ClickUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class ShareActivity extends SuperActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Image being shared; after onCreate gets past its checks it is non-null and existed at that
     * moment.
     */
    private File file;
    /**
     * True when the launching intent carries intent_filter set to true; it switches how back and
     * home leave the screen.
     */
    private boolean openedFromIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With a null intent, file stays null and the check below finishes the activity.
        if (intent != null) {
            openedFromIntent = intent.getBooleanExtra("intent_filter", false);
            String filePath = intent.getStringExtra("KEY_FILE_PATH");
            if (StringUtils.isEmpty(filePath)) {
                // Returns before setContentView, so no view lookups run on an activity with no
                // layout.
                finish();
                return;
            }
            file = new File(filePath);
        }

        // Also catches a non-empty path whose file no longer exists.
        if (file == null || !file.exists()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_share);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.navigation_text_share);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white_24dp);
        }
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationOnClickListener(backClickListener);

        ImageView thumb = findViewById(R.id.image_thumb);
        TextView imageTitle = findViewById(R.id.path_title);
        // The string resource is a format pattern whose single argument is the full file path,
        // formatted with the device locale.
        imageTitle.setText(String.format(Locale.getDefault(), getString(R.string.str_path_save), file.getPath()));

        View shareFbBtn = findViewById(R.id.btn_share_fb);
        ClickUtils.setOnClickListener(shareFbBtn, ShareActivity.this);

        View shareMsnBtn = findViewById(R.id.btn_share_messenger);
        ClickUtils.setOnClickListener(shareMsnBtn, ShareActivity.this);

        View shareInsBtn = findViewById(R.id.btn_share_instagram);
        ClickUtils.setOnClickListener(shareInsBtn, ShareActivity.this);

        View shareTwBtn = findViewById(R.id.btn_share_twitter);
        ClickUtils.setOnClickListener(shareTwBtn, ShareActivity.this);

        View shareZaBtn = findViewById(R.id.btn_share_zalo);
        ClickUtils.setOnClickListener(shareZaBtn, ShareActivity.this);

        View shareMoreBtn = findViewById(R.id.btn_share_more);
        ClickUtils.setOnClickListener(shareMoreBtn, ShareActivity.this);

        RatingBar ratingBar = findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(this);

        // The application context ties the load to the app rather than this activity's lifecycle.
        // The image is decoded as a bitmap, center-cropped into the thumbnail, and the disk cache
        // is skipped, so the file itself is read each time.
        GlideApp.with(getApplicationContext())
                .asBitmap()
                .load(file)
                .apply(GlideOptions.centerCropTransform())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(thumb);

        // load ad
        bindAdView(R.id.parent_ad_view, nativeAdListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        // Clicks on an action view do not reach onOptionsItemSelected by themselves, so they are
        // forwarded there by hand; a missing item or view leaves only normal menu handling.
        final MenuItem menuItemHome = menu.findItem(R.id.menu_action_home);
        View home = menuItemHome != null ? menuItemHome.getActionView() : null;
        if (home != null) {
            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionsItemSelected(menuItemHome);
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // goHome ends with RESULT_OK, which the caller can read; super still runs afterward.
        if (item.getItemId() == R.id.menu_action_home) {
            goHome();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Show ad before user leaving
        if (openedFromIntent) {
            runAfterAd(new OnReadyCallback() {
                @Override
                public void onReady() {
                    ShareActivity.this.finish();
                }
            });
        } else {
            showBackAd(0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_share_fb:
                shareToFacebook();
                break;

            case R.id.btn_share_messenger:
                shareToMessenger();
                break;

            case R.id.btn_share_instagram:
                shareToInstagram();
                break;

            case R.id.btn_share_twitter:
                shareToTwitter();
                break;

            case R.id.btn_share_zalo:
                shareToZalo();
                break;

            case R.id.btn_share_whatsapp:
                shareToWhatsapp();
                break;

            case R.id.btn_share_more:
                // null names no target package, leaving the choice of app to shareImage.
                shareToPackage(null);
                break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only user changes count. For example, 3.5 stars opens the feedback email, while 4 and
        // above opens the store page.
        if (fromUser) {
            if (rating < 4) {
                sendFeedbackEmail();
            } else {
                AppUtils.openStorePage(ShareActivity.this, "com.aldaren.s2quotes.textonphoto");
            }
        }
    }

    private void goHome() {
        // The ad gate is the reverse of onBackPressed: inside the app's own flow, home waits for
        // runAfterAd; an intent-opened screen returns RESULT_OK at once.
        if (!openedFromIntent) {
            runAfterAd(new OnReadyCallback() {
                @Override
                public void onReady() {
                    ShareActivity.this.setResult(Activity.RESULT_OK);
                    ShareActivity.this.finish();
                }
            });
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * The six app-specific helpers share one pattern: check that the package is installed, share
     * to it, else toast the display name.
     */
    private void shareToFacebook() {
        if (AppUtils.isAppInstalled(ShareActivity.this, "com.facebook.katana")) {
            shareToPackage("com.facebook.katana");
        } else {
            showAppNotFound("FaceBook");
        }
    }


    private void shareToTwitter() {
        if (AppUtils.isAppInstalled(ShareActivity.this, "com.twitter.android")) {
            shareToPackage("com.twitter.android");
        } else {
            showAppNotFound("Twitter");
        }
    }

    private void shareToInstagram() {
        if (AppUtils.isAppInstalled(ShareActivity.this, "com.instagram.android")) {
            shareToPackage("com.instagram.android");
        } else {
            showAppNotFound("Instagram");
        }
    }

    private void shareToMessenger() {
        if (AppUtils.isAppInstalled(ShareActivity.this, "com.facebook.orca")) {
            shareToPackage("com.facebook.orca");
        } else {
            showAppNotFound("Messenger");
        }
    }

    private void shareToZalo() {
        if (AppUtils.isAppInstalled(ShareActivity.this, "com.zing.zalo")) {
            shareToPackage("com.zing.zalo");
        } else {
            showAppNotFound("Zalo");
        }
    }

    private void shareToWhatsapp() {
        if (AppUtils.isAppInstalled(ShareActivity.this, "com.whatsapp")) {
            shareToPackage("com.whatsapp");
        } else {
            showAppNotFound("Whatsapp");
        }
    }

    private void shareToPackage(String packageName) {
        // Passes the file validated in onCreate along with the chosen package, or null.
        super.shareImage(file, packageName);
    }

    private void showAppNotFound(String appName) {
        // The toast string takes the app's display name as its format argument.
        ToastUtils.showToast(ShareActivity.this, getString(R.string.toast_app_not_found, appName));
    }
}
