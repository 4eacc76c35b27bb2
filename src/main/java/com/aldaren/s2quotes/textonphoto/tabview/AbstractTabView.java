/*
 * Vertical LinearLayout base for tabs whose content loads off the UI thread. load() swaps the
 * content for a centered spinner and runs a LoadTask that calls the subclass's loadItems in the
 * background. A non-empty result is shown; otherwise a retry button appears, which calls load()
 * again. The running task is kept so it can be cancelled when the view leaves the window, and
 * unlock state lives in a shared set of encoded keys.
 */
package com.aldaren.s2quotes.textonphoto.tabview;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.aldaren.s2quotes.textonphoto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ActivityUtils;
import unnamed.DebugConfig;
import unnamed.TaskRunner;
import unnamed.StringUtils;

public abstract class AbstractTabView<T> extends LinearLayout {

    protected Activity activity;

    private LoadTask<T> loadTask;

    public AbstractTabView(Activity activity) {
        super(activity);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        this.activity = activity;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelLoading();
    }

    protected void load() {
        // Before attachment, post() queues the start until the view is attached, which lets
        // subclass constructors call load().
        if (ViewCompat.isAttachedToWindow(this)) {
            startLoading();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    startLoading();
                }
            });
        }
    }

    private void startLoading() {
        // Clearing first means repeated loads, such as from the retry button, do not stack
        // spinners or old content.
        removeAllViews();
        ProgressBar bar = new ProgressBar(activity);
        setGravity(Gravity.CENTER);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        loadTask = new LoadTask<>(this);
        TaskRunner.execute(loadTask, new Void[0]);
    }

    /**
     * The base only removes the spinner; subclasses override it to add views for the items.
     */
    protected void showItems(ArrayList<T> items) {
        removeAllViews();
    }

    protected void showRetryButton() {
        removeAllViews();
        Button btn = new Button(activity);
        btn.setGravity(Gravity.CENTER);
        btn.setText(R.string.label_button_try_again);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });

        setGravity(Gravity.CENTER);
        addView(btn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract ArrayList<T> loadItems();

    protected int getCurrentTabIndex() {
        return 0;
    }

    /**
     * cancel(true) may interrupt the running thread. A null task is skipped, and exceptions are
     * ignored so cancelling never fails the caller.
     */
    protected void cancelTask(AsyncTask task) {
        if (task != null) {
            try {
                task.cancel(true);
            } catch (Exception ignored) {
            }
        }
    }

    private void cancelLoading() {
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keys are stored encoded by StringUtils.encode, so callers pass the raw key.
     */
    protected boolean isUnlocked(String key) {
        // The key is encoded before lookup, matching what markUnlocked stores. A null key or a
        // null key set counts as locked.
        return key != null && DebugConfig.unlockedKeys != null && DebugConfig.unlockedKeys.contains(StringUtils.encode(key));
    }

    protected void markUnlocked(String key) {
        if (key != null) {
            DebugConfig.unlockedKeys.add(StringUtils.encode(key));
        }
    }

    static class LoadTask<T> extends AsyncTask<Void, Void, ArrayList<T>> {

        /**
         * Weak, so a pending load does not keep a detached tab or its activity alive; each step
         * checks for a cleared reference.
         */
        private WeakReference<AbstractTabView<T>> viewRef;

        LoadTask(AbstractTabView<T> view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected ArrayList<T> doInBackground(Void... params) {
            try {
                AbstractTabView<T> view = viewRef.get();
                // Any Throwable from loadItems is printed and turned into a null result, which
                // later shows the retry button.
                if (view != null && !ActivityUtils.isActivityUnavailable(view.activity)) {
                    return view.loadItems();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<T> items) {
            applyResult(items);
        }

        protected void applyResult(ArrayList<T> items) {
            AbstractTabView<T> view = viewRef.get();
            if (view != null && !ActivityUtils.isActivityUnavailable(view.activity)) {
                try {
                    // A null or empty list and any failure while showing items both fall back to
                    // the retry button.
                    if (items != null && !items.isEmpty()) {
                        view.showItems(items);
                    } else {
                        view.showRetryButton();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    view.showRetryButton();
                }


                return;
            }

        }
    }
}
