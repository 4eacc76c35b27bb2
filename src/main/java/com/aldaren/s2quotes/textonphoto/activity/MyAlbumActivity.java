/*
 * Shows the user's saved album once storage permission is granted. onCreate sets up a transparent
 * toolbar and the ad view, then calls checkPermissions. onPermissionResult adds the album tab view
 * only when permission is granted.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.tabview.MyAlbumTabView;

import unnamed.StringUtils;

public class MyAlbumActivity extends PermissionActivity {
  /**
   * When the activity was opened with an ACTION_VIEW intent, the back arrow starts the main menu
   * and finishes this screen instead of doing a plain back press.
   */
  private final View.OnClickListener toolbarNavListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = getIntent();
      if (intent != null && StringUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
        startActivity(new Intent(MyAlbumActivity.this, MainMenuActivity.class));
        finish();
      } else {
        onBackPressed();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_album);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.title_activity_my_album);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white_24dp);
    }
    toolbar.setBackgroundColor(Color.TRANSPARENT);
    toolbar.setNavigationOnClickListener(toolbarNavListener);

    attachAdView(R.id.parent_ad_view);
    // Permission is requested on every creation, so the album appears only after the result
    // arrives.
    checkPermissions();
  }

  @Override
  protected String getPermissionMessage() {
    return getString(R.string.dialog_message_storage_permission);
  }

  @Override
  protected void onPermissionResult(boolean granted) {
    if (!granted) {
      return;
    }
    LinearLayout container = findViewById(R.id.content_view);
    // The screen width divided by 4 and the count 4 are passed together; a denied permission
    // leaves the content area empty.
    MyAlbumTabView albumTabView = new MyAlbumTabView(this, getScreenWidthDivided(4), 4);
    container.addView(albumTabView);
  }
}
