/*
 * Pages full-screen through a list of photo paths, keeps the action-bar title on the current
 * file's name, and wires the host activity's share, edit, delete and promo buttons. The list
 * passed in serves as the items and as the adapter's data, so a delete removes the path from it
 * and notifies the pager. showItems builds the pager and looks up the buttons by id in the
 * activity, and buttons the activity lacks are skipped. Edit and delete go through the AdActivity
 * ad hooks, and once the last photo is deleted the activity finishes.
 */
package com.aldaren.s2quotes.textonphoto.tabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdAction;
import com.android.appsupport.internal.ads.activity.AdActivity;
import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.activity.GPUImageActivity;
import com.aldaren.s2quotes.textonphoto.activity.MainMenuActivity;
import com.aldaren.s2quotes.textonphoto.glide.GlideApp;
import com.aldaren.s2quotes.textonphoto.glide.GlideOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ImageTouchListener;
import unnamed.ObjectUtils;
import unnamed.PromoItem;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class MyPhotoTabView extends AbstractTabView<String> implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    private ActionBar actionBar;
    private TextView promoButton;
    /**
     * Shared by loadItems, the pager adapter and every action; a delete removes entries from this
     * same list in place.
     */
    private ArrayList<String> photoPaths;
    /**
     * Page shown first; the title for it is set before the pager is built.
     */
    private int initialIndex;
    private PhotoPagerAdapter pagerAdapter;

    public MyPhotoTabView(Activity activity, ActionBar actionBar, ArrayList<String> photoPaths, int initialIndex) {
        super(activity);
        this.actionBar = actionBar;
        this.photoPaths = photoPaths;
        this.initialIndex = initialIndex;
        this.load();
    }

    @Override
    protected ArrayList<String> loadItems() {
        return photoPaths;
    }

    @Override
    protected void showItems(ArrayList<String> items) {
        super.showItems(items);
        this.setTitle(initialIndex);

        this.pager = new ViewPager(this.activity);
        this.pager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.pager.addOnPageChangeListener(this);
        // Keeps one page on each side of the current one, so at most three page views exist at a
        // time.
        this.pager.setOffscreenPageLimit(1);
        this.pagerAdapter = new PhotoPagerAdapter();
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setCurrentItem(this.initialIndex, true);
        this.setGravity(Gravity.CENTER);
        this.addView(this.pager);

        View btnShare = activity.findViewById(R.id.btn_share);
        View btnEdit = activity.findViewById(R.id.btn_edit);
        View btnDelete = activity.findViewById(R.id.btn_delete);
        this.promoButton = activity.findViewById(R.id.btn_promo);
        if (btnShare != null) {
            btnShare.setOnClickListener(this);
        }

        if (btnEdit != null) {
            btnEdit.setOnClickListener(this);
        }

        if (btnDelete != null) {
            btnDelete.setOnClickListener(this);
        }

        if (this.promoButton != null) {
            promoButton.setOnClickListener(this);
        }
        updatePromoButton();
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the action-bar title matched to the file of the page now showing.
        this.setTitle(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        // Dispatches on the view id so one listener serves all four buttons; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.btn_delete:
                deletePhoto();
                break;

            case R.id.btn_edit:
                editCurrentImage();
                break;

            case R.id.btn_promo:
                openPromotedApp();
                break;

            case R.id.btn_share:
                sharePhoto();
                break;

            default:
                break;
        }
    }

    private void openPromotedApp() {
        // Launches the promoted package if it is installed and otherwise opens its link; any
        // exception is swallowed and nothing happens.
        try {
            AppConfig appConfig = MainMenuActivity.loadAdConfig(activity, true);
            if (appConfig != null && appConfig.getPromoItem() != null) {
                PromoItem promoItem = appConfig.getPromoItem();
                if (AppUtils.isAppInstalled(activity, promoItem.getPackageName())) {
                    AppUtils.launchApp(this.activity, promoItem.getPackageName());
                } else {
                    AppUtils.openInBrowser(this.activity, promoItem.getLink());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * An empty package name hides the button. An installed app or isAlwaysShown shows it, using
     * the promo title when that is non-empty, and any other case hides it. With no config or no
     * promo item, the button keeps its visibility from the layout.
     */
    private void updatePromoButton() {
        try {
            AppConfig appConfig = MainMenuActivity.loadAdConfig(activity, true);
            if (appConfig != null && appConfig.getPromoItem() != null) {
                PromoItem promoItem = appConfig.getPromoItem();
                if (StringUtils.isEmpty(promoItem.getPackageName())) {
                    this.promoButton.setVisibility(View.GONE);
                } else {
                    if (AppUtils.isAppInstalled(activity, promoItem.getPackageName()) || promoItem.isAlwaysShown()) {
                        if (!StringUtils.isEmpty(promoItem.getTitle())) {
                            promoButton.setText(promoItem.getTitle());
                        }
                        promoButton.setVisibility(View.VISIBLE);
                    } else {
                        promoButton.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    private void setTitle(int position) {
        if (this.actionBar == null) return;
        if (this.photoPaths == null) return;
        // A position at or past the end leaves the title unchanged, e.g. position 3 in a 3-item
        // list.
        if (position < photoPaths.size()) {
            try {
                // The title is the file name only, e.g. a path ending in /a.jpg gives "a.jpg".
                this.actionBar.setTitle(new File(this.photoPaths.get(position)).getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void editCurrentImage() {
        AdActivity adActivity = (AdActivity) this.activity;
        // The index is read inside run, so it reflects the page showing when the action actually
        // runs after the ad step.
        adActivity.runWithAd(new AdAction() {
            @Override
            public void run() {
                int currentIndex = pager.getCurrentItem();
                // This bounds check keeps the lookup inside the list, which deletes can shrink.
                if (currentIndex < photoPaths.size()) {
                    Intent intent = new Intent(activity, GPUImageActivity.class);
                    intent.putExtra("KEY_DATA_RESULT", photoPaths.get(currentIndex));
                    intent.putExtra("KEY_TEXT", activity.getString(R.string.app_name));
                    activity.startActivity(intent);
                }
            }
        });
    }

    private void sharePhoto() {
        try {
            int currentIndex = pager.getCurrentItem();
            if (currentIndex < photoPaths.size()) {
                File imageFile = new File(photoPaths.get(currentIndex));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/*");

                // The stream is a file Uri built from the path, and read and write grant flags are
                // added to the intent.
                Uri uriToImage = Uri.fromFile(imageFile);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Some text you would like to share...");

                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Any exception while building or starting the chooser shows the error toast
                // instead.
                activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.label_share_image)));
            }
        } catch (Exception ignored) {
            ToastUtils.showToast(activity, R.string.toast_error);
        }
    }

    private void deletePhoto() {
        // Deletion happens only after the positive button is pressed; the negative button has no
        // listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_warning)
                .setMessage(R.string.dialog_message_delete)
                .setNegativeButton(R.string.dialog_button_exit, null)
                .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            int currentIndex = MyPhotoTabView.this.pager.getCurrentItem();
                            if (currentIndex < photoPaths.size()) {
                                File imageFile = new File(MyPhotoTabView.this.photoPaths.get(currentIndex));
                                // A file that no longer exists, or fails to delete, leaves the
                                // list and the pager untouched.
                                if (imageFile.exists() && imageFile.delete()) {
                                    // The path is removed from the shared list before notifying,
                                    // so getCount drops by one, and POSITION_NONE makes the pager
                                    // rebuild its pages.
                                    photoPaths.remove(currentIndex);
                                    pagerAdapter.notifyDataSetChanged();
                                    // The title is refreshed from the pager's current item after
                                    // the rebuild; on an empty list setTitle leaves the title
                                    // unchanged.
                                    setTitle(pager.getCurrentItem());
                                    AdActivity adActivity = (AdActivity) activity;
                                    // The emptiness check runs after the ad step and finishes the
                                    // activity only when no photos remain.
                                    adActivity.runAfterAd(new AdAction() {
                                        @Override
                                        public void run() {
                                            if (photoPaths.isEmpty()) {
                                                activity.finish();// close activity
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    /**
     * Reads photoPaths directly, so its count and pages follow the shared list.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object for each page is its own root view, as returned by instantiateItem.
            return ObjectUtils.isSame(view, object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with a null parent and then added to the container by hand below.
            View view = activity.getLayoutInflater().inflate(R.layout.layout_my_photo, null);
            ImageView imageView = view.findViewById(R.id.image_thumb);
            imageView.setOnTouchListener(new ImageTouchListener(activity));
            // The request uses the application context, so it follows the application's lifecycle
            // rather than this view's; disk caching is off, so each page decodes its file again.
            GlideApp.with(getContext().getApplicationContext())
                    .asBitmap().load(photoPaths.get(position))
                    .apply(GlideOptions.fitCenterTransform())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(GlideOptions.noAnimation())
                    .into(imageView);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and
            // recreate all pages, which is how a delete appears on screen.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
