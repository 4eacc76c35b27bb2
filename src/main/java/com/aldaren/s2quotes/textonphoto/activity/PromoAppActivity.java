/*
 * Shows a screen with a back-arrow toolbar titled with the recommendation label. Its body is a
 * single PromoAppTabView added to the layout_promo container.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.tabview.PromoAppTabView;

public class PromoAppActivity extends SuperActivity {

    /**
     * The toolbar's navigation arrow goes through onBackPressed, so it behaves like the system
     * Back button.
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
        setContentView(R.layout.activity_promo_app);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.label_ad_recommend);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white_24dp);
        }
        toolbar.setNavigationOnClickListener(backClickListener);

        LinearLayout linearLayout = findViewById(R.id.layout_promo);
        // The view is built with false as its second argument, and the screen adds no other
        // content around it.
        linearLayout.addView(new PromoAppTabView(this, false));
    }
}
