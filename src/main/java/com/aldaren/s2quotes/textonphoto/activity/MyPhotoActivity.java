/*
 * Shows one of a list of photo paths passed in the intent, starting at the given index. Invalid
 * input finishes the activity before any layout is set. Otherwise a tab view receives the action
 * bar, the list and the index.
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
import com.aldaren.s2quotes.textonphoto.tabview.MyPhotoTabView;

import java.util.ArrayList;

public class MyPhotoActivity extends SuperActivity {
  private final View.OnClickListener toolbarNavListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      onBackPressed();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    if (intent == null) {
      finish();
      return;
    }

    ArrayList<String> photoPaths = intent.getStringArrayListExtra("KEY_DATA_RESULT");
    int selectedIndex = intent.getIntExtra("KEY_INDEX", 0);
    // The list must be non-empty and the index must fall within it; for three paths, a KEY_INDEX
    // of 3 or -1 closes the screen at once.
    if (photoPaths == null || photoPaths.isEmpty() || selectedIndex < 0 || selectedIndex >= photoPaths.size()) {
      finish();
      return;
    }

    setContentView(R.layout.activity_my_photo);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The title starts empty, and the action bar itself is passed on to the tab view below.
      actionBar.setTitle("");
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white_24dp);
    }
    toolbar.setBackgroundColor(Color.TRANSPARENT);
    toolbar.setNavigationOnClickListener(toolbarNavListener);

    LinearLayout container = findViewById(R.id.content_view);
    container.addView(new MyPhotoTabView(this, actionBar, photoPaths, selectedIndex));
    attachAdView(R.id.parent_ad_view);
  }

  @Override
  public void onBackPressed() {
    // Back and the toolbar arrow both end through closeWithResult with RESULT_CANCELED.
    closeWithResult(RESULT_CANCELED);
  }
}
