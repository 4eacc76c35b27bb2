/*
 * Shows the about screen: a transparent toolbar with a back arrow, a feedback button that calls
 * the inherited sendFeedbackEmail, and a fixed version label. Every way back out goes through an
 * ad-aware finish.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdsConstants;
import com.aldaren.s2quotes.textonphoto.R;

public class AboutActivity extends SuperActivity {

    /**
     * Sends the toolbar arrow through onBackPressed, so it leaves the screen the same way as the
     * system back key.
     */
    private final View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar may return null; the toolbar below is still made transparent and
        // wired either way.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.label_about_us);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white_24dp);
        }
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationOnClickListener(navigationClickListener);

        findViewById(R.id.btnFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackEmail();
            }
        });

        ((TextView)findViewById(R.id.app_version)).setText("v1.2.0");
    }

    @Override
    public void onBackPressed() {
        // Leaves through SuperActivity's finishWithAd with the negated BACK_PRESS_AD constant
        // instead of calling super.onBackPressed.
        finishWithAd(-AdsConstants.BACK_PRESS_AD);
    }
}
