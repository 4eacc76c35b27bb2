/*
 * Settings screen. onCreate inflates the layout and makes the toolbar the action bar with a back
 * arrow. It routes five rows to this activity's onClick, which opens the store page, a share
 * chooser with the store URL, the about screen, the privacy policy link or the publisher's page.
 * Both the toolbar arrow and the system back key end in onBackPressed, which hands leaving to
 * showBackAd instead of finishing directly.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.appsupport.internal.ads.AdsConstants;
import com.aldaren.s2quotes.textonphoto.R;

import unnamed.AppUtils;

public class SettingActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Set on the toolbar navigation icon, so the arrow behaves exactly like the system back key.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the bar is configured only when present; the
        // toolbar colour and listener below are set either way.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.label_settings);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white_24dp);
        }
        // Transparent, so the layout behind the toolbar shows through.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationOnClickListener(backClickListener);

        findViewById(R.id.ll_rate).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_about).setOnClickListener(this);
        findViewById(R.id.ll_privacy).setOnClickListener(this);
        findViewById(R.id.ll_more_app).setOnClickListener(this);

        // load ad
        bindAdView(R.id.parent_ad_view, nativeAdListener);
    }

    /**
     * Share text to another applications
     */
    public void shareText(String text) {
        // Throwable is swallowed, so if no app can take the share the tap simply does nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, getString(R.string.label_share_to_friend)));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so nothing finishes here; leaving is left to showBackAd, passed the
        // negated offset constant.
        showBackAd(-AdsConstants.BACK_AD_OFFSET);
    }

    @Override
    public void onClick(View v) {
        Context context = SettingActivity.this;
        // Only the five rows bound in onCreate reach here; any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.ll_rate:
                AppUtils.openStorePage(context, "com.aldaren.s2quotes.textonphoto");
                break;

            case R.id.ll_share:
                shareText(AppUtils.getStoreUrl("com.aldaren.s2quotes.textonphoto"));
                break;

            case R.id.ll_about:
                startActivity(new Intent(context, AboutActivity.class));
                break;

            case R.id.ll_privacy:
                openLink(context, AdsConstants.PRIVACY_POLICY_URL);
                break;

            case R.id.ll_more_app:
                AppUtils.openDeveloperPage(context, getString(R.string.dev_publisher_name));
                break;

        }
    }

    /**
     * Tries a VIEW intent first; NEW_TASK with CLEAR_TASK starts the viewer in a fresh task, which
     * also lets a non-activity context start it. Any exception, such as no handler for the URI,
     * falls back to AppUtils.openInBrowser with the same link.
     */
    public static void openLink(Context context, String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppUtils.openInBrowser(context, link);
        }
    }

}
