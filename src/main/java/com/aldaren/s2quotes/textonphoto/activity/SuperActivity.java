/*
 * Base activity that layers analytics screen tracking, exit and rating dialogs, image sharing, a
 * house promo for empty ad slots and a rewarded-ad flow on top of CleverAdActivity. Two Glide
 * target classes tie image loads to the shared ProgressDialogHelper dialog: it is shown when a
 * load starts and dismissed when the load ends or fails. The reward flow starts in
 * showWatchAdDialog. The watch button then calls showInterstitialAd, and the caller's
 * RewardCallback waits in pendingAdCallback between those steps. onCreate must run before
 * onResume, because onResume uses the analytics instance that onCreate creates.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdFailureListener;
import com.android.appsupport.internal.ads.AdUnit;
import com.android.appsupport.internal.ads.NativeAdCallback;
import com.android.appsupport.internal.ads.RewardCallback;
import com.android.appsupport.internal.ads.activity.CleverAdActivity;
import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.glide.GlideOptions;
import com.aldaren.s2quotes.textonphoto.glide.GlideApp;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Date;

import unnamed.AdFreeState;
import unnamed.AdViewBinder;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DebugConfig;
import unnamed.NativeAdData;
import unnamed.NetworkChecker;
import unnamed.PrefsHelper;
import unnamed.ProgressDialogHelper;
import unnamed.ProgressTarget;
import unnamed.PromoItem;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class SuperActivity extends CleverAdActivity {
    /**
     * Set in onCreate and used in onResume, so it is only non-null after onCreate has run.
     */
    private FirebaseAnalytics analytics;
    /**
     * Callback given to showWatchAdDialog, kept here so the cancel button and the ad failure
     * listener can reach it later. Whichever of them handles it sets the field back to null.
     */
    private RewardCallback pendingAdCallback;
    /**
     * Star value picked in showRatingExitDialog. It is reset to 0 each time that dialog opens, so
     * a pick from an earlier dialog cannot decide the new one.
     */
    private float rating;

    /**
     * The adView argument is not used: the promo always goes into the container with id
     * parent_ad_view, whichever view reported the failure.
     */
    protected NativeAdCallback nativeAdListener = new NativeAdCallback() {
        @Override
        public void onAdUnavailable(ViewGroup adView, String message) {
            // Fall back to a house promo when no ad could be shown
            if (!AdFreeState.isAdFree(SuperActivity.this)) {
                // A null config leaves the container as it is.
                AppConfig adConfig = MainMenuActivity.loadAdConfig(SuperActivity.this, true);
                if (adConfig != null) {
                    SuperActivity.this.showPromoAdInView(adConfig.getPromoItem(), R.id.parent_ad_view);
                }
            }
        }
    };

    /**
     * Shows the loading dialog from onLoadStarted and dismisses it from the other two callbacks.
     * Only onLoadFailed adds the error toast.
     */
    class ActivityImageTarget<T> extends SimpleTarget<T> {
        @Override
        public void onResourceReady(T resource, Transition<? super T> transition) {
            ProgressDialogHelper.getInstance(SuperActivity.this).dismiss();
        }

        @Override
        public void onLoadStarted(Drawable drawable) {
            ProgressDialogHelper.getInstance(SuperActivity.this).show();
        }

        @Override
        public void onLoadFailed(Drawable drawable) {
            ProgressDialogHelper.getInstance(SuperActivity.this).dismiss();
            ToastUtils.showToast(SuperActivity.this, R.string.toast_download_error);
        }
    }

    /**
     * Glide target that reports progress; subclasses finish it. Each override calls the
     * ProgressTarget method first and then updates the shared progress dialog. The url is handed
     * to the ProgressTarget constructor.
     */
    abstract class ResourceTarget<Z> extends ProgressTarget<Z> {
        ResourceTarget(String url) {
            super(url);
        }

        @Override
        public void onLoadStarted(Drawable drawable) {
            super.onLoadStarted(drawable);
            ProgressDialogHelper.getInstance(SuperActivity.this).show();
        }

        @Override
        public void onLoadFailed(Drawable drawable) {
            super.onLoadFailed(drawable);
            reportLoadFailure(this);
        }

        /**
         * The dialog dismissal, the toast and the Glide clear are posted to mainHandler, so they
         * run on that handler's thread even if onLoadFailed arrives on another one. Clearing the
         * target releases the failed request.
         */
        private void reportLoadFailure(final Target target) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogHelper.getInstance(SuperActivity.this).dismiss();
                    ToastUtils.showToast(SuperActivity.this, R.string.toast_download_error);
                    GlideApp.with(SuperActivity.this).clear(target);
                }
            });
        }

        @Override
        public void onResourceReady(Z resource, Transition<? super Z> transition) {
            super.onResourceReady(resource, transition);
            ProgressDialogHelper.getInstance(SuperActivity.this).dismiss();
        }

        @Override
        public void onProgress(int percent) {
            // The percent goes straight to the dialog; no range check is done here.
            ProgressDialogHelper.getInstance(SuperActivity.this).setProgress(percent);
        }
    }

    @Override
    public int getThemeId() {
        // Both rating dialogs pass this value to applyDialogTheme.
        return 1073741824;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.analytics = FirebaseAnalytics.getInstance(this);
        // Collection is turned on at every create, whatever it was set to before.
        this.analytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    protected void onResume() {
        // The screen name is the runtime class name, so each subclass is reported under its own
        // name rather than as SuperActivity.
        this.analytics.setCurrentScreen(this, getClass().getName(), null);
        super.onResume();
    }

    /**
     * Integer division of the display width in pixels. For example, 1080 with divisor 3 gives 360,
     * and 1080 with divisor 7 gives 154 with the remainder dropped. A divisor of 0 throws
     * ArithmeticException.
     */
    protected int getScreenWidthDivided(int divisor) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels / divisor;
    }

    /**
     * Priority order: a ready exit ad comes first. Otherwise the EXIT_APP_RATING preference, false
     * by default, picks the star-rating dialog over the plain rate dialog.
     */
    public void showExitDialog() {
        if (isExitAdReady()) {
            showExitAd();
        } else if (PrefsHelper.getBoolean(this, "EXIT_APP_RATING", false)) {
            showRatingExitDialog();
        } else {
            showRateDialog();
        }
    }

    public void showRateDialog() {
        View titleView = getLayoutInflater().inflate(R.layout.layout_rate_title, null);
        // Later finishes the activity. Rate us opens the store page and leaves the activity
        // running.
        AlertDialog dialog = new AlertDialog.Builder(this).setCustomTitle(titleView).setMessage(R.string.dialog_message_rate).setNegativeButton(R.string.dialog_button_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SuperActivity.this.finish();
            }
        }).setPositiveButton(R.string.label_button_rate_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.openStorePage(SuperActivity.this, SuperActivity.this.getPackageName());
            }
        }).create();
        applyDialogTheme(dialog, getThemeId());
        dialog.show();
    }

    public void showRatingExitDialog() {
        this.rating = 0.0f;
        View titleView = getLayoutInflater().inflate(R.layout.layout_rate_title, null);
        View contentView = getLayoutInflater().inflate(R.layout.layout_exit_app, null);
        ((RatingBar) contentView.findViewById(R.id.rating_bar)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only changes made by the user are stored, so setting the bar from code cannot
                // change the saved rating.
                if (fromUser) {
                    SuperActivity.this.rating = rating;
                }
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(this).setCustomTitle(titleView).setView(contentView).setNegativeButton(R.string.dialog_button_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SuperActivity.this.finish();
            }
        }).setPositiveButton(R.string.label_button_rate_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A rating above 0 and below 4, such as 3.0, sends the feedback email. A rating of
                // 0 (nothing picked), 4.0 or 5.0 opens the store page.
                if (SuperActivity.this.rating <= 0.0f || SuperActivity.this.rating >= 4.0f) {
                    AppUtils.openStorePage(SuperActivity.this, SuperActivity.this.getPackageName());
                } else {
                    SuperActivity.this.sendFeedbackEmail();
                }
            }
        }).create();
        applyDialogTheme(dialog, getThemeId());
        dialog.show();
    }

    /**
     * When StringUtils.isEmpty accepts packageName, any app that handles image shares can receive
     * the intent. Otherwise only that package is targeted, still inside the chooser. Any exception
     * while building or starting the intent ends in the error toast.
     */
    public void shareImage(File file, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (!StringUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.putExtra(Intent.EXTRA_TEXT, "Some text you would like to share...");
            // Grants the receiving app access to the shared URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.label_share_image)));
        } catch (Exception ignored) {
            ToastUtils.showToast(this, R.string.toast_error);
        }
    }

    /**
     * Does nothing unless the promo exists, is marked always shown and has an image URL, and the
     * container and inflater are both found. The layout is inflated without attaching, filled in,
     * and then replaces whatever the container held.
     */
    public void showPromoAdInView(PromoItem promoItem, int containerId) {
        if (promoItem != null && promoItem.isAlwaysShown() && !StringUtils.isEmpty(promoItem.getImageUrl())) {
            ViewGroup viewGroup = findViewById(containerId);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (viewGroup != null && layoutInflater != null) {
                ViewGroup promoView = (ViewGroup) layoutInflater.inflate(R.layout.layout_promo_app_inview, viewGroup, false);
                // The promo path has no NativeAdData, so null is passed for it.
                bindNativeAdView(promoItem, promoView, null);
                viewGroup.removeAllViews();
                viewGroup.addView(promoView);
            }
        }
    }

    /**
     * Fills the promo layout. Icon and image load through Glide with the default options, the star
     * rating is fixed at 4.5 and the store line is given null. The button reads open or install
     * depending on whether the promo's package is installed. Taps on the title, icon, image and
     * button all go to handleAdClick with launchIfInstalled true.
     */
    private void bindNativeAdView(final PromoItem promoItem, ViewGroup viewGroup, NativeAdData adData) {
        TextView titleView = viewGroup.findViewById(R.id.native_ad_title);
        ImageView iconView = viewGroup.findViewById(R.id.native_ad_icon);
        ImageView imageView = viewGroup.findViewById(R.id.native_ad_image);
        TextView storeView = viewGroup.findViewById(R.id.native_ad_store);
        RatingBar ratingBar = viewGroup.findViewById(R.id.native_ad_stars);
        TextView socialContextView = viewGroup.findViewById(R.id.native_ad_social_context);
        TextView callToActionView = viewGroup.findViewById(R.id.native_ad_call_to_action);
        // The loads use the application context, so Glide ties them to the app's lifecycle rather
        // than to this activity.
        GlideApp.with(getApplicationContext()).asBitmap().load(promoItem.getIconUrl()).apply(GlideOptions.defaultOptions()).into(iconView);
        GlideApp.with(getApplicationContext()).asBitmap().load(promoItem.getImageUrl()).apply(GlideOptions.defaultOptions()).into(imageView);
        AdViewBinder.setText(titleView, promoItem.getTitle());
        AdViewBinder.setText(socialContextView, StringUtils.orEmpty(promoItem.getDescription()));
        AdViewBinder.setRating(ratingBar, 4.5f);
        AdViewBinder.setTextOrHide(storeView, null);
        AdViewBinder.setText(callToActionView, getString(AppUtils.isAppInstalled(getApplicationContext(), promoItem.getPackageName()) ? R.string.label_button_open_app : R.string.label_button_install_app));
        // Null is passed for the slots this layout does not register, and adData itself is null
        // when called from showPromoAdInView.
        AdViewBinder.registerViews(adData, viewGroup, iconView, titleView, null, null, storeView, null, socialContextView, callToActionView);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the four listed ids lead to handleAdClick; any other id is ignored.
                switch (view.getId()) {
                    case R.id.native_ad_call_to_action:
                    case R.id.native_ad_icon:
                    case R.id.native_ad_image:
                    case R.id.native_ad_title:
                        SuperActivity.this.handleAdClick(promoItem, true);
                        return;
                    default:
                        return;
                }
            }
        };
        titleView.setOnClickListener(clickListener);
        iconView.setOnClickListener(clickListener);
        imageView.setOnClickListener(clickListener);
        callToActionView.setOnClickListener(clickListener);
    }

    public void handleAdClick(PromoItem promoItem, boolean launchIfInstalled) {
        // A non-empty package is required even when the link would be opened. With
        // launchIfInstalled false, the link is always opened, installed or not.
        if (promoItem != null && !StringUtils.isEmpty(promoItem.getPackageName())) {
            // With launchIfInstalled true, as from the promo buttons, an installed app is launched
            // and a missing one gets its link opened.
            if (!launchIfInstalled || !AppUtils.isAppInstalled(this, promoItem.getPackageName())) {
                openLink(promoItem.getLink());
            } else {
                AppUtils.launchApp(this, promoItem.getPackageName());
            }
        }
    }

    private void showAdNotReadyDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.dialog_message_ad_not_ready).setPositiveButton(R.string.dialog_button_ok, null).show();
    }

    /**
     * Shows the ad through showRewardedAd and hands over the stored callback for the success path;
     * the listener below handles the failure path.
     */
    private void showInterstitialAd() {
        showRewardedAd(this.pendingAdCallback, new AdFailureListener() {
            @Override
            public void onAdFailed(AdUnit adUnit, String str) {
                if (DebugConfig.debugMode && SuperActivity.this.pendingAdCallback != null) {
                    SuperActivity.this.pendingAdCallback.onRewarded("type", "1");
                    ToastUtils.showToast(SuperActivity.this, "Debug mode is on");
                }
                // Cleared on every failure so the callback cannot fire twice. When
                // DebugConfig.debugMode is set, the reward is delivered before the field is cleared.
                SuperActivity.this.pendingAdCallback = null;
                SuperActivity.this.showAdNotReadyDialog();
            }
        });
    }

    /**
     * The callback is stored before anything else. Layout i must contain btn_cancel and btn_watch.
     * If it does not, setOnClickListener throws and the empty catch swallows the error, so no
     * dialog appears while the callback stays stored.
     */
    public void showWatchAdDialog(int i, RewardCallback rewardCallback) {
        this.pendingAdCallback = rewardCallback;
        try {
            View inflate = getLayoutInflater().inflate(i, null);
            final AlertDialog create = new AlertDialog.Builder(this).setView(inflate).create();
            final View findViewById = inflate.findViewById(R.id.btn_cancel);
            final View findViewById2 = inflate.findViewById(R.id.btn_watch);
            View.OnClickListener r5 = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tap closes the dialog before the button is handled.
                    if (create != null) {
                        create.dismiss();
                    }
                    switch (view.getId()) {
                        case R.id.btn_cancel:
                            // Cancel informs the caller and clears the field, so later failure
                            // handling cannot reach the same callback again.
                            if (SuperActivity.this.pendingAdCallback != null) {
                                SuperActivity.this.pendingAdCallback.onCancelled();
                                SuperActivity.this.pendingAdCallback = null;
                                return;
                            }
                            return;
                        case R.id.btn_watch:
                            // With no network the dialog is already closed and only a toast
                            // appears. The stored callback is neither cancelled nor rewarded.
                            if (!NetworkChecker.isAvailable(SuperActivity.this)) {
                                ToastUtils.showToast(SuperActivity.this, R.string.toast_download_error);
                                return;
                            } else {
                                SuperActivity.this.showInterstitialAd();
                                return;
                            }
                        default:
                            return;
                    }
                }
            };
            findViewById.setOnClickListener(r5);
            findViewById2.setOnClickListener(r5);
            create.show();
        } catch (Throwable unused) {
        }
    }

    /**
     * Tries three routes in order: a Gmail compose activity named by class, then ACTION_SEND with
     * message/rfc822, then a mailto URI. Each later route runs only if the earlier startActivity
     * threw, and a failure of the last route is ignored.
     */
    protected void sendFeedbackEmail() {
        String email = getString(R.string.dev_publisher_mail);
        // The subject joins the app name, a fixed release string, the device model, the OS release
        // and the current time, so a device reports as "[model, release]" in it.
        String subject = getString(R.string.app_name) + "1.2.0: [" + Build.MODEL + ", " + Build.VERSION.RELEASE + "] " + new Date().toString();
        try {
            Intent intent = new Intent();
            intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            intent.setData(Uri.parse(email));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            startActivity(intent);
        } catch (Exception gmailFailed) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                sendIntent.setDataAndType(Uri.parse(email), "message/rfc822");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                startActivity(sendIntent);
            } catch (Exception sendFailed) {
                Intent sendToIntent = new Intent(Intent.ACTION_SENDTO);
                StringBuilder sb = new StringBuilder();
                sb.append("mailto:");
                sb.append(email);
                sb.append("?subject=");
                sb.append(subject);
                // Address and subject are joined into one mailto:address?subject=text string
                // before parsing.
                sendToIntent.setData(Uri.parse(sb.toString()));
                try {
                    startActivity(sendToIntent);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
