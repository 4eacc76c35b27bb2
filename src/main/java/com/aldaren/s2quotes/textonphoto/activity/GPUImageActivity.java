/*
 * Shows a picture from the intent in a GPU filter view, with the quote and any stickers in an
 * overlay on top that the finger can drag. One tool panel at a time replaces the tool bar in
 * tabContainer, and openTool records which one is open. Back and the bottom bar's buttons go
 * through closeTool. Saving, cropping, flipping, rotating and baking a filter all run PictureTask
 * off the UI thread, and onPictureTaken then sends the result to ShareActivity, to
 * CropImageActivity or back into the view. A picture counts as present only after setPicture has
 * made the overlay visible, and runPictureTask checks this through the overlay's width.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.glide.GlideApp;
import com.aldaren.s2quotes.textonphoto.gpuimage.GPUImageView;
import com.aldaren.s2quotes.textonphoto.navigation.NavigationBottomView;
import com.aldaren.s2quotes.textonphoto.navigation.NavigationItemListener;
import com.aldaren.s2quotes.textonphoto.navigation.NavigationToolView;
import com.aldaren.s2quotes.textonphoto.tabview.AbstractFilterTabView;
import com.aldaren.s2quotes.textonphoto.tabview.AdvanceFilterTabView;
import com.aldaren.s2quotes.textonphoto.tabview.BasicFilterTabView;
import com.aldaren.s2quotes.textonphoto.tabview.IndicatorBackgroundTabView;
import com.aldaren.s2quotes.textonphoto.tabview.IndicatorStickerTabView;
import com.aldaren.s2quotes.textonphoto.tabview.LookupFilterTabView;
import com.aldaren.s2quotes.textonphoto.ui.FormatToolTabView;
import com.aldaren.s2quotes.textonphoto.ui.OutlineTabView;
import com.aldaren.s2quotes.textonphoto.ui.PhotoEditorTabView;
import com.aldaren.s2quotes.textonphoto.ui.TextBorderTabView;
import com.aldaren.s2quotes.textonphoto.ui.TextShaderTabView;
import com.aldaren.s2quotes.textonphoto.ui.TextStyleTabView;
import com.aldaren.s2quotes.textonphoto.ui.TextToolEditTabView;
import com.aldaren.s2quotes.textonphoto.ui.TypefaceTabView;
import com.aldaren.s2quotes.textonphoto.widget.text.StrokedTextView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import unnamed.ActivityUtils;
import unnamed.BackgroundGroup;
import unnamed.StorageUtils;
import unnamed.IoUtils;
import unnamed.ItemListeners;
import unnamed.ProgressDialogHelper;
import unnamed.QuoteAdapter;
import unnamed.TaskRunner;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * The editor. It shows the picture of "KEY_DATA_RESULT" (a path or an address) in the GPUImageView
 * with the quote of "KEY_TEXT" on it, and the stickers; the text and the stickers move with the
 * finger. The tool bar opens one tool at a time in its place, and the bottom bar closes or applies
 * it. Without a picture it finishes before inflating its layout.
 */
public class GPUImageActivity extends QuotesActivity implements NavigationItemListener, SeekBar.OnSeekBarChangeListener {

    // PickImageActivity and CropImageActivity both return the picture in "KEY_DATA_RESULT".
    private static final int REQUEST_IMAGE = 1001;
    /**
     * Answered by ShareActivity; only RESULT_OK ends the editor, any other result leaves it open.
     */
    private static final int REQUEST_SHARE = 1002;

    /**
     * Holds the picture and its live filter; its width also sizes new stickers.
     */
    private GPUImageView gpuImageView;
    /**
     * Parent of the text and stickers, and the area that is drawn into a saved picture.
     */
    private FrameLayout overlayView;
    private StrokedTextView textView;
    /**
     * One bar shared by all filter tabs, which receive it in their constructors.
     */
    private SeekBar seekBar;
    /**
     * Holds the open tool's content and, for the text tool, one sub tool added at index 0.
     */
    private LinearLayout tabContainer;
    private NavigationToolView toolView;
    private NavigationBottomView bottomView;

    /**
     * The icon id of the open tool, or 0 while the tool bar shows.
     */
    private int openTool;
    /**
     * Kept so that closing a text sub tool can clear the chosen icon in the text tools.
     */
    private TextToolEditTabView textToolTabView;
    /**
     * The format, font, border, style, fx or outline panel now shown, or null; back and done close
     * it before the text tool itself.
     */
    private View textSubTool;
    /**
     * Asked for the selected path when a sticker is chosen.
     */
    private IndicatorStickerTabView stickerTabView;
    /**
     * The filter tab now shown, or null before the first tab is selected; the seek bar and
     * closeTool act on its type.
     */
    private AbstractFilterTabView filterTabView;
    /**
     * Kept true only while the text or sticker tool is open, because showTool clears it for every
     * other tool.
     */
    private boolean guidelineVisible;
    /**
     * An oval crop has transparent corners, which only PNG keeps.
     */
    private boolean ovalCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing intent or extra counts as no picture.
        String path = intent != null ? intent.getStringExtra("KEY_DATA_RESULT") : null;
        if (StringUtils.isEmpty(path)) {
            // Finishing here leaves every view field null, which onDestroy has to allow for.
            finish();
            return;
        }

        setContentView(R.layout.activity_gpu_image);
        gpuImageView = findViewById(R.id.gpu_image_view);
        overlayView = findViewById(R.id.layout_overlay);
        textView = findViewById(R.id.text_view);
        seekBar = findViewById(R.id.seek_bar);
        tabContainer = findViewById(R.id.parent_tab_view);
        toolView = findViewById(R.id.navigation_tool);
        bottomView = findViewById(R.id.navigation_bottom);

        // May set null text when "KEY_TEXT" is absent.
        textView.setText(intent.getStringExtra("KEY_TEXT"));
        textView.setMenuView(R.layout.layout_floating_menu);
        // The same listener moves every sticker; it keeps no per-view state across gestures.
        textView.setOnTouchListener(moveListener);
        toolView.setOnNavigationItemListener(this);
        bottomView.setOnNavigationItemListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // Sets the bottom bar's title, its buttons and the hidden seek bar for the tool bar state.
        showTool(0, null);
        // Asynchronous; until the bitmap arrives the overlay stays gone and picture tasks return
        // at once.
        loadPicture(path);
    }

    @Override
    protected void onDestroy() {
        // Null only when onCreate finished before inflating; bottomView is set in the same block,
        // so one check covers both.
        if (toolView != null) {
            toolView.clearItems();
            bottomView.releaseViews();
        }
        super.onDestroy();
    }

    /**
     * Closes the open tool, else leaves the editor.
     */
    @Override
    public void onBackPressed() {
        // With a text sub tool open, closeTool removes only that sub tool, so back takes two
        // presses to reach the tool bar.
        if (openTool != 0) {
            closeTool(false);
        } else {
            showBackAd(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, crops and shares change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_SHARE) {
            // The share screen's home button: the picture is done.
            finish();
        } else if (requestCode == REQUEST_IMAGE && data != null && !StringUtils.isEmpty(data.getStringExtra("KEY_DATA_RESULT"))) {
            // A pick that sends no crop type resets this to false, so the next save is a JPEG.
            ovalCrop = data.getBooleanExtra("KEY_CROP_TYPE", false);
            // Replaces the picture; the current filter, text and stickers stay as they were.
            loadPicture(data.getStringExtra("KEY_DATA_RESULT"));
        }
    }

    private void loadPicture(String path) {
        // Example: a 4000x3000 photo on a 1080x1920 screen fits inside it at about 1080x810.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // At most the screen's size, never larger. Crops and saves can reuse a path, so nothing is
        // taken from the caches.
        GlideApp.with(this).asBitmap().load(path)
                .override(metrics.widthPixels, metrics.heightPixels).downsample(DownsampleStrategy.CENTER_INSIDE)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .into(new ResourceTarget<Bitmap>(path) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // Lets the parent target handle the resource first, before the picture is
                        // shown.
                        super.onResourceReady(bitmap, transition);
                        setPicture(bitmap);
                    }
                });
    }

    /**
     * Called for every new picture, including the results of flips and rotations.
     */
    private void setPicture(Bitmap bitmap) {
        // The view takes the picture's shape, and the text and stickers above it cover the same
        // area. setRatio drops the image, so it comes first.
        gpuImageView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
        // Example: 1080x810 gives a ratio of about 1.33, so the view and the overlay are four
        // thirds as wide as they are high.
        gpuImageView.setImage(bitmap);
        // Until now the overlay was gone, so its width of 0 told that no picture had come.
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the seek bar while the chosen filter can be adjusted.
     */
    public void setAdjustable(boolean adjustable) {
        // INVISIBLE keeps the bar's space in the layout, unlike the GONE that showTool sets.
        seekBar.setVisibility(adjustable ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onNavigationItemClick(View view, int navigationType, int iconRes) {
        // Type 1 opens a tool by its icon id, 2 handles the close, done, image and guideline ids,
        // 3 the picture edits, 4 the text tools and 5 a sticker choice; other types do nothing.
        switch (navigationType) {
            case 1:
                openTool(iconRes);
                break;
            case 2:
                if (iconRes == R.id.navigation_close) {
                    // Close acts exactly like back.
                    onBackPressed();
                } else if (iconRes == R.id.navigation_done) {
                    // With no tool open, done saves the picture like the share tool.
                    if (openTool == 0) {
                        runPictureTask(R.drawable.ic_navigation_share);
                    } else {
                        closeTool(true);
                    }
                } else if (iconRes == R.id.navigation_image) {
                    pickImage();
                } else if (iconRes == R.id.navigation_guideline) {
                    guidelineVisible = !guidelineVisible;
                    // Applies the toggle at once to the text and each sticker.
                    showGuidelines();
                }
                break;
            case 3:
                if (iconRes == R.drawable.ic_image_black_24dp) {
                    pickImage();
                } else {
                    // Flips, rotations and crop all capture the filtered picture first.
                    runPictureTask(iconRes);
                }
                break;
            case 4:
                openTextTool(iconRes);
                break;
            case 5:
                // The sticker tool set this field when it opened; a null path adds nothing.
                addSticker(stickerTabView.getSelectedPath());
                break;
        }
    }

    private void openTool(int tool) {
        if (tool == R.drawable.ic_navigation_background) {
            IndicatorBackgroundTabView tabView = new IndicatorBackgroundTabView(this);
            tabView.setOnBackgroundItemListener(new IndicatorBackgroundTabView.BackgroundChangeListener() {
                @Override
                public void onBackgroundChanged(String filePath) {
                    // A background is taken as a plain rectangle, so the next save goes back to
                    // JPEG.
                    ovalCrop = false;
                    loadPicture(filePath);
                }
            });
            showTool(tool, tabView);
        } else if (tool == R.drawable.ic_navigation_edit) {
            PhotoEditorTabView tabView = new PhotoEditorTabView(this);
            tabView.setOnNavigationItemListener(this);
            showTool(tool, tabView);
        } else if (tool == R.drawable.ic_navigation_text) {
            // Kept in a field for closeTool, and replaced on each opening.
            textToolTabView = new TextToolEditTabView(this);
            textToolTabView.setOnNavigationItemListener(this);
            showTool(tool, textToolTabView);
        } else if (tool == R.drawable.ic_navigation_filters) {
            // A new set of tabs each time, with no tab selected until the first addTab.
            showTool(tool, createFilterTool());
        } else if (tool == R.drawable.ic_navigation_sticker) {
            stickerTabView = new IndicatorStickerTabView(this);
            stickerTabView.setOnNavigationItemListener(this);
            showTool(tool, stickerTabView);
        } else if (tool == R.drawable.ic_navigation_share) {
            // Share opens no panel: openTool and the bars stay as they are while the capture runs.
            runPictureTask(tool);
        }
    }

    /**
     * Puts the content of a tool in place of the tool bar, or the tool bar back for tool 0.
     */
    private void showTool(int tool, View content) {
        // 0 stands for the tool bar itself.
        openTool = tool;
        // removeAllViews has just taken the sub tool out, so the reference would otherwise be
        // stale.
        textSubTool = null;
        tabContainer.removeAllViews();
        if (content != null) {
            tabContainer.addView(content);
        }
        // The tool bar and a tool's content are never shown together.
        toolView.setVisibility(content == null ? View.VISIBLE : View.GONE);
        // The filter tool leaves the seek bar to its tabs, which show it through setAdjustable.
        if (tool != R.drawable.ic_navigation_filters) {
            seekBar.setVisibility(View.GONE);
        }
        // The title comes from the tool bar's item with this icon id.
        bottomView.setNavigationTitle(toolView.getItemTitle(tool));
        // In the background tool the image button stands for done: a photo of the user's own.
        bottomView.switchDoneAndImage(tool == R.drawable.ic_navigation_background);
        // Only text and stickers can be framed, so only their tools carry the guideline button.
        boolean guides = tool == R.drawable.ic_navigation_text || tool == R.drawable.ic_navigation_sticker;
        bottomView.setGuidelineVisible(guides);
        // The frames go with the button that turns them off.
        guidelineVisible &= guides;
        // Example: leaving the sticker tool with frames on turns guidelineVisible false here, and
        // showGuidelines removes every frame.
        showGuidelines();
    }

    /**
     * Done keeps what the tool did, close drops an unapplied filter. An open text tool closes alone.
     */
    private void closeTool(boolean apply) {
        // Done and close behave the same for a sub tool: text changes are already live, so there
        // is nothing to undo or apply.
        if (textSubTool != null) {
            tabContainer.removeView(textSubTool);
            textSubTool = null;
            // Leaves the text tool bar without a chosen icon, matching the removed panel.
            textToolTabView.clearSelection();
            return;
        }
        if (openTool == R.drawable.ic_navigation_filters) {
            if (!apply) {
                // Close puts back the identity filter; the picture itself never held the filter,
                // so nothing is lost.
                gpuImageView.setFilter(new GPUImageFilter());
            } else if (filterTabView instanceof AdvanceFilterTabView) {
                ((AdvanceFilterTabView) filterTabView).prepareFilterPreview(new AbstractFilterTabView.PreviewResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        // Returns to the tool bar whether or not the preview worked.
                        showTool(0, null);
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
                // Returns so the tool bar comes back only through onResult; if the preview is
                // dismissed, the filter tool stays open.
                return;
            } else {
                // The adjustments are baked into the picture the same way.
                runPictureTask(R.drawable.ic_navigation_filters);
            }
        }
        // Reached by close on any tool, by done on tools other than filters, and after a basic or
        // lookup bake has started.
        showTool(0, null);
    }

    /**
     * The three kinds of filters under tabs. They are made anew each time, so no choice carries
     * over from a closed tool.
     */
    private View createFilterTool() {
        // All three drive the same view and seek bar; the array index matches the order the tabs
        // are added below.
        final AbstractFilterTabView[] tabViews = {
                new BasicFilterTabView(this, gpuImageView, seekBar),
                new AdvanceFilterTabView(this, gpuImageView, seekBar),
                new LookupFilterTabView(this, gpuImageView, seekBar)};
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        tabs.setTabTextColors(Color.WHITE, ContextCompat.getColor(this, R.color.colorAccent));
        content.addView(tabs);
        // All three are added hidden, and selecting a tab shows one of them.
        for (int i = 0; i < tabViews.length; i++) {
            // Hidden tabs stay attached, so their lists go on loading.
            tabViews[i].setVisibility(View.GONE);
            content.addView(tabViews[i]);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Null on the first selection, so there is nothing to hide.
                if (filterTabView != null) {
                    filterTabView.setVisibility(View.GONE);
                }
                filterTabView = tabViews[tab.getPosition()];
                filterTabView.setVisibility(View.VISIBLE);
                // The basic tab shows the bar at once with its filter's progress; the other tabs
                // hide it here.
                setAdjustable(filterTabView instanceof BasicFilterTabView);
                if (filterTabView instanceof BasicFilterTabView) {
                    ((BasicFilterTabView) filterTabView).showSelectedProgress();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Reset before the first addTab, which selects tab 0 and fires onTabSelected; without the
        // reset that call would hide a tab of an earlier, discarded tool.
        filterTabView = null;
        tabs.addTab(tabs.newTab().setText(R.string.filter_tab_basic));
        tabs.addTab(tabs.newTab().setText(R.string.filter_tab_advance));
        // After this the basic tab is shown and selected, and the seek bar is visible.
        tabs.addTab(tabs.newTab().setText(R.string.filter_tab_lookup));
        return content;
    }

    /**
     * fromUser skips progress that code sets, such as the selected filter's value, so restoring a
     * value never reapplies it.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each kind applies the seek bar to its chosen filter.
        if (fromUser && filterTabView instanceof BasicFilterTabView) {
            ((BasicFilterTabView) filterTabView).applySeekBarProgress();
        } else if (fromUser && filterTabView instanceof AdvanceFilterTabView) {
            ((AdvanceFilterTabView) filterTabView).applySeekBarProgress();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The advance tab stores its intensity only when the finger lifts, even though it also applies
     * each move.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (filterTabView instanceof AdvanceFilterTabView) {
            ((AdvanceFilterTabView) filterTabView).setIntensity(seekBar.getProgress());
        }
    }

    /**
     * Opens a text tool above the text tools, in place of the one open; change opens a dialog.
     */
    private void openTextTool(int tool) {
        View subTool;
        // Change opens a dialog and returns before touching the sub tool, so the panel already
        // open stays.
        if (tool == R.drawable.ic_image_text_edit_change) {
            showTextDialog();
            return;
        } else if (tool == R.drawable.ic_image_text_edit_format) {
            FormatToolTabView tabView = new FormatToolTabView(this);
            tabView.setupStrokedTextView(textView);
            // Shows the text's current style in the new panel.
            tabView.refreshStyleState();
            subTool = tabView;
        } else if (tool == R.drawable.ic_image_text_edit_font) {
            // The text is handed over so that each font can be previewed with it.
            TypefaceTabView tabView = new TypefaceTabView(this, textView.getText().toString());
            tabView.setOnItemClick(new TypefaceTabView.OnFontSelectedListener() {
                @Override
                public void onFontSelected(Typeface typeface) {
                    textView.setCustomTypeface(typeface);
                }
            });
            // Example: at a density of 2.75, 160dp gives 440 pixels.
            tabView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (160 * getResources().getDisplayMetrics().density)));
            // The fonts load only after the height is set.
            tabView.startLoading();
            subTool = tabView;
        } else if (tool == R.drawable.ic_image_text_edit_border) {
            TextBorderTabView tabView = new TextBorderTabView(this);
            tabView.setup(this, textView);
            tabView.refresh();
            subTool = tabView;
        } else if (tool == R.drawable.ic_image_text_edit_style) {
            TextStyleTabView tabView = new TextStyleTabView(this);
            tabView.setup(textView);
            subTool = tabView;
        } else if (tool == R.drawable.ic_image_text_edit_fx) {
            TextShaderTabView tabView = new TextShaderTabView(this);
            tabView.setupStrokedTextView(textView);
            subTool = tabView;
        } else {
            // colour, outline and shadow
            OutlineTabView tabView = new OutlineTabView(this);
            tabView.setup(this, textView);
            // One panel serves colour, outline and shadow; the icon id picks which one is shown.
            tabView.onToolSelected(tool);
            subTool = tabView;
        }
        // At most one sub tool is attached at a time.
        if (textSubTool != null) {
            tabContainer.removeView(textSubTool);
        }
        textSubTool = subTool;
        // Index 0 puts it before the text tools in the container.
        tabContainer.addView(subTool, 0);
    }

    /**
     * Writes the text, or takes a quote of a category from the feed.
     */
    private void showTextDialog() {
        final EditText editText = new EditText(this);
        // Opens with the current text, so OK with no edit leaves it unchanged.
        editText.setText(textView.getText().toString());
        new AlertDialog.Builder(this)
                .setTitle(R.string.navigation_text_edit_change)
                .setView(editText)
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .setNeutralButton(R.string.label_button_quotes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The feed is loaded only when this is asked for, and the edit dialog
                        // closes meanwhile.
                        showQuoteCategories();
                    }
                })
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaces the text only on OK; cancel just dismisses the dialog.
                        textView.setText(editText.getText().toString());
                    }
                })
                .show();
    }

    private void showQuoteCategories() {
        loadCollections(new CollectionCallback() {
            @Override
            public void onCollectionLoaded(final ArrayList<BackgroundGroup> groups) {
                // Names keep the order of the groups, so the index of a clicked item picks its
                // group.
                String[] names = new String[groups.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = groups.get(i).getName();
                }
                new AlertDialog.Builder(GPUImageActivity.this, R.style.DialogThemeDark)
                        .setTitle(R.string.dialog_title_categories)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Example: a tap on the third name loads the quotes of
                                // groups.get(2).
                                showQuotes(groups.get(which).getId());
                            }
                        })
                        .show();
            }

            @Override
            public void onError(String message) {
                // Load failures show the message and open no dialog.
                ToastUtils.showToast(GPUImageActivity.this, message);
            }
        });
    }

    private void showQuotes(int categoryId) {
        loadQuotes(categoryId, new QuotesCallback() {
            @Override
            public void onQuotesLoaded(ArrayList<String> data) {
                RecyclerView list = new RecyclerView(GPUImageActivity.this);
                list.setLayoutManager(new LinearLayoutManager(GPUImageActivity.this));
                // The quotes list fills the dialog's whole view.
                final QuoteAdapter adapter = new QuoteAdapter(GPUImageActivity.this, data);
                list.setAdapter(adapter);
                // Shown before the listener is set, so the click handler can dismiss this same
                // dialog.
                final AlertDialog dialog = new AlertDialog.Builder(GPUImageActivity.this).setView(list).show();
                adapter.setOnItemClickListener(new ItemListeners.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The chosen quote replaces the text without a confirmation.
                        textView.setText(adapter.getItem(position));
                        dialog.dismiss();
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
            }

            @Override
            public void onError(String message) {
                ToastUtils.showToast(GPUImageActivity.this, message);
            }
        });
    }

    private void pickImage() {
        // The result arrives as REQUEST_IMAGE, the same as a crop.
        startActivityForResult(new Intent(this, PickImageActivity.class), REQUEST_IMAGE);
    }

    private void addSticker(String path) {
        if (path == null) {
            return;
        }
        ImageView stickerView = new ImageView(this);
        // The picture's width: the overlay has none until the picture comes.
        int size = gpuImageView.getWidth() / 4;
        // Every sticker starts at the centre, and dragging then changes only its translation.
        overlayView.addView(stickerView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        stickerView.setOnTouchListener(moveListener);
        // A new sticker gets a frame at once if the frames are on.
        showGuidelines();
        // The image may arrive after the sticker is placed; the view's size stays fixed.
        GlideApp.with(this).asBitmap().load(path).into(stickerView);
    }

    /**
     * Frames the text and each sticker while the guideline button is on.
     */
    private void showGuidelines() {
        for (int i = 0; i < overlayView.getChildCount(); i++) {
            // Uses each child's foreground, so the views' own content and background are left
            // untouched.
            overlayView.getChildAt(i).setForeground(guidelineVisible ? ContextCompat.getDrawable(this, R.drawable.guideline_frame) : null);
        }
    }

    /**
     * Moves the text and the stickers. A touch that doesn't move is left to a view that takes
     * clicks, so the text keeps its selection and its click.
     */
    private final View.OnTouchListener moveListener = new View.OnTouchListener() {
        // Raw screen positions, because the view moves under the finger and its own coordinates
        // would shift with it.
        private float lastX, lastY;
        // Set on the first move past the slop, and kept until the gesture ends.
        private boolean dragging;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    dragging = false;
                    // A view that takes no clicks, such as a sticker, must claim the down event to
                    // receive the moves; a clickable view leaves it to its own handling.
                    return !view.isClickable();
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - lastX;
                    float dy = event.getRawY() - lastY;
                    // Example: with a slop of 24 pixels, a move of 10 and 10 gives about 14.1, so
                    // the touch still counts as a click.
                    if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                        return false;
                    }
                    dragging = true;
                    // Stops the text's long press from firing while it is dragged.
                    view.cancelLongPress();
                    view.setTranslationX(view.getTranslationX() + dx);
                    view.setTranslationY(view.getTranslationY() + dy);
                    // The last positions move forward so that each event adds only its own step.
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                default:
                    if (dragging) {
                        // The view saw the down but not the up, so its pressed state is cleared
                        // here.
                        view.setPressed(false);
                    }
                    // Claiming the up after a drag keeps the view from taking it as a click.
                    return dragging;
            }
        }
    };

    /**
     * Takes the picture as shown, filter included, for the tool of that icon id. Saving draws the
     * text and stickers first, as they are on the screen.
     */
    private void runPictureTask(int action) {
        // No picture has come yet.
        if (overlayView.getWidth() == 0) {
            // Returns silently; no progress dialog and no toast appear.
            return;
        }
        // Stays null for every action except share, so only a share picture carries the text and
        // stickers.
        Bitmap overlay = null;
        if (action == R.drawable.ic_navigation_share) {
            // Keeps the text cursor out of the saved picture.
            textView.hideCursor();
            // At the overlay's size on screen, which PictureTask stretches to the picture's size.
            overlay = Bitmap.createBitmap(overlayView.getWidth(), overlayView.getHeight(), Bitmap.Config.ARGB_8888);
            overlayView.draw(new Canvas(overlay));
        }
        // The task shows the progress dialog as soon as it is built.
        TaskRunner.execute(new PictureTask(this, action, overlay), new Void[0]);
    }

    private void onPictureTaken(int action, Bitmap bitmap, File file) {
        // A file exists only for share and crop, and only when the write succeeded.
        if (file != null) {
            // saved for the share screen, or written for the crop
            boolean share = action == R.drawable.ic_navigation_share;
            Intent intent = new Intent(this, share ? ShareActivity.class : CropImageActivity.class);
            intent.putExtra(share ? "KEY_FILE_PATH" : "KEY_DATA_RESULT", file.getPath());
            // The crop comes back as REQUEST_IMAGE and is loaded like a picked picture.
            startActivityForResult(intent, share ? REQUEST_SHARE : REQUEST_IMAGE);
        } else if (bitmap != null && action != R.drawable.ic_navigation_share && action != R.drawable.ic_crop_black_24dp) {
            // The filter is now in the picture.
            Matrix matrix = new Matrix();
            // For the filters action no branch matches, so the identity matrix just copies the
            // baked picture.
            if (action == R.drawable.ic_flip_horizontal_24dp) {
                matrix.setScale(-1, 1);
            } else if (action == R.drawable.ic_flip_vertical_24dp) {
                matrix.setScale(1, -1);
            } else if (action == R.drawable.ic_rotate_left_black_24dp) {
                matrix.setRotate(-90);
            } else if (action == R.drawable.ic_rotate_right_black_24dp) {
                // Example: rotating a 1080x810 picture to the right gives 810x1080, and setPicture
                // makes the view three quarters as wide as it is high.
                matrix.setRotate(90);
            }
            setPicture(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
            // The filter is now part of the bitmap; keeping it would apply it twice.
            gpuImageView.setFilter(new GPUImageFilter());
        } else {
            // Reached when the capture gave no bitmap, or when the share or crop file could not be
            // written.
            ToastUtils.showToast(this, R.string.toast_error);
        }
    }

    /**
     * The capture waits for the GL thread, so it runs off the UI thread, with the file writing.
     * Saves go to the album's folder, the picture for the crop to the cache.
     */
    private static class PictureTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * A weak reference, so a finished activity can still be collected while the task runs.
         */
        private WeakReference<GPUImageActivity> activityRef;
        private GPUImageView gpuImageView;
        private int action;
        private Bitmap overlay;
        private File dir;
        private boolean png;
        private File file;

        /**
         * Runs on the UI thread, so every activity field is read here and not in the background.
         */
        PictureTask(GPUImageActivity activity, int action, Bitmap overlay) {
            activityRef = new WeakReference<>(activity);
            gpuImageView = activity.gpuImageView;
            this.action = action;
            this.overlay = overlay;
            // The file type is fixed by the crop kind known when the task starts.
            png = activity.ovalCrop;
            if (overlay != null) {
                // Share is the only action that passes an overlay.
                dir = StorageUtils.getDirectory(activity, "MyTextOnPhoto");
            } else if (action == R.drawable.ic_crop_black_24dp) {
                dir = StorageUtils.getCacheDir(activity);
            }
            // Dismissed in onPostExecute, but only if the activity is still there.
            ProgressDialogHelper.getInstance(activity).show();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Captures the picture at its own size with the current filter applied.
            Bitmap bitmap = gpuImageView.getBitmapForFilters();
            // Without a directory nothing is written: flips, rotations and filters just use the
            // bitmap.
            if (bitmap == null || dir == null) {
                return bitmap;
            }
            if (overlay != null) {
                // Canvas needs a mutable bitmap, and this copy is one.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // Stretches the overlay over the whole picture; example: a 540x405 picture shown
                // in a 1080x810 overlay gets the overlay at half size.
                new Canvas(bitmap).drawBitmap(overlay, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
            }
            OutputStream outputStream = null;
            try {
                // The name is unique per millisecond; the extension follows the format used.
                file = new File(dir, "IMG_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
                outputStream = new FileOutputStream(file);
                // Quality 100 is the best JPEG; PNG ignores the quality value.
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A null file makes onPictureTaken show an error for share and crop.
                file = null;
            } finally {
                IoUtils.closeQuietly(outputStream);
            }
            // The bitmap is returned even if the write failed.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            GPUImageActivity activity = activityRef.get();
            // If the activity has gone, the result is dropped.
            if (ActivityUtils.isActivityUnavailable(activity)) {
                return;
            }
            ProgressDialogHelper.getInstance(activity).dismiss();
            // The progress dialog closes before onPictureTaken can start another screen.
            activity.onPictureTaken(action, bitmap, file);
        }
    }
}
