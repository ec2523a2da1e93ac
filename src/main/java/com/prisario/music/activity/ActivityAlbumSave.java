/*
 * Shows one album image full screen, reached through a shared-element transition from the tapped
 * view, with buttons to save it to the gallery or close. initView reads the image URL and calls
 * loadImage, which holds the enter transition until Glide reports success or failure. saveState
 * records loading, failure, ready or saving, and onClick maps each save-button tap to an action
 * from it. The save itself runs on a background executor: it fetches the image as a file and
 * writes it to the gallery.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import theme.ThemeConfig;
import app.theme.ThemeManager;

import executor.TaskExecutor;

import java.io.File;
import java.util.Arrays;

import player.MusicQuery;

import image.ImageUrlUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import toast.ToastBackground;
import toast.ToastBuilder;
import toast.ToastHelper;
import toast.ToastPosition;

import util.AppContext;
import util.DensityUtils;
import common.ErrorUtils;
import util.LogUtils;
import util.ToastUtil;
import util.ViewUtils;

public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ActivityAlbumSave";
    private View cancelButton;
    /**
     * True when the URL ends with "gif" (the check is case-sensitive). It picks Glide's GIF path
     * and is passed on when saving.
     */
    private boolean isGif;
    private ImageView albumImage;
    private String imageUrl;
    private ProgressBar progressBar;
    private View saveButton;
    /**
     * 0 means the image is loading, 1 that loading failed, 2 that it is loaded and ready to save,
     * and 3 that a save is running; onClick branches on it.
     */
    private int saveState;

    private void onCancelClicked(View v) {
        onBackPressed();
    }

    /**
     * Runs on the TaskExecutor thread because submit().get() blocks until Glide has a file for the
     * URL. Any exception, including an interruption, leaves file null. A null file, or a null path
     * from saveImageToGallery, produces the load-failed message. The state goes back to 2 whether
     * or not the save worked, so the button can be pressed again.
     */
    private void saveImage() {
        // The activity may have closed while the task waited in the executor queue.
        if (isDestroyed()) {
            return;
        }
        String photoFilePath = null;
        File file;
        try {
            file = Glide.with(this).asFile().load(imageUrl).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        Application application = AppContext.getInstance().getApplication();
        if (file != null) {
            photoFilePath = MusicQuery.saveImageToGallery(application, file, isGif);
        }
        if (photoFilePath != null) {
            photoFilePath = getString(R.string.saved_to) + " " + photoFilePath;
        } else photoFilePath = getString(R.string.album_load_failed);

        // Rounded toast placed 92dp above the bottom edge, showing either the saved path or the
        // failure text.
        ToastHelper.show(new ToastBuilder(this)
                .setMessage(photoFilePath)
                .setBackground(new ToastBackground().setColor(-14277082)
                        .setCornerRadius(DensityUtils.dp2px(this, 24.0f)).setPadding(DensityUtils.dp2px(this, 6.0f)))
                .setPosition(new ToastPosition().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setOffsetY(DensityUtils.dp2px(this, 92.0f))));
        saveState = 2;
    }

    /**
     * Called from either Glide listener. It resumes the postponed shared-element transition so the
     * transition starts with the image or the error drawable already in place. The save button is
     * enabled even after a failure, so a tap can explain it through the state-1 toast.
     */
    private void onImageLoaded(boolean ok) {
        supportStartPostponedEnterTransition();
        ViewUtils.setGone(progressBar, true);
        saveState = ok ? 2 : 1;
        saveButton.setEnabled(true);
    }

    public static void start(Activity activity, View view, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        intent.putExtra("KEY_IMAGE_URL", ImageUrlUtil.getAlbumUrl(music));
        // The shared-element name "ActivityAlbumSave" must equal TAG, which initView sets on
        // albumImage, or the transition has no target.
        activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "ActivityAlbumSave").toBundle());
    }

    /**
     * Disables saving and shows the progress bar until a listener calls onImageLoaded. Both
     * listeners return false, so Glide still puts the loaded image or the error drawable into
     * albumImage. Placeholder and error share one drawable, and DiskCacheStrategy.DATA caches the
     * source bytes.
     */
    private void loadImage() {
        RequestBuilder request;
        supportPostponeEnterTransition();
        saveButton.setEnabled(false);
        saveState = 0;
        ViewUtils.setGone(progressBar, false);
        RequestListener loadListener;
        if (isGif) {
            request = Glide.with(this)
                    .asGif()
                    .load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);

            loadListener = new RequestListener<GifDrawable>() {
                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    onImageLoaded(true);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    onImageLoaded(false);
                    return false;
                }
            };
        } else {
            // dontAnimate skips Glide's default fade-in, so the still image appears at once while
            // the transition runs.
            request = Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate();
            loadListener = new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    onImageLoaded(true);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (LogUtils.DEBUG) {
                        Log.e(ActivityAlbumSave.TAG, "onLoadFailed :" + ErrorUtils.describe(exception));
                    }
                    onImageLoaded(false);
                    return false;
                }
            };
        }
        request.listener(loadListener).into(albumImage);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean applyThemeToView(ThemeConfig themeConfig, Object tag, View view) {
        // Both buttons get a rounded white 1.5dp outline over a fixed fill colour. The ripple's
        // mask is a rounded rectangle with the same radius, so the ripple stays inside the rounded
        // shape. Returning true marks the view as handled; other tags get the base styling.
        if ("saveButton".equals(tag) || "cancelButton".equals(tag)) {
            int radius = DensityUtils.dp2px(this, 50.0f);
            int strokeWidth = DensityUtils.dp2px(this, 1.5f);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(strokeWidth, Color.WHITE);
            gradientDrawable.setCornerRadius(radius);
            gradientDrawable.setColor(637534208);
            // RoundRectShape takes eight values, an x and a y radius for each of the four corners.
            float[] radii = new float[8];
            Arrays.fill(radii, radius);
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(452984831), gradientDrawable, shapeDrawable));
            return true;
        }
        return super.applyThemeToView(themeConfig, tag, view);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView(View view, Bundle bundle) {
        imageUrl = getIntent().getStringExtra("KEY_IMAGE_URL");
        isGif = imageUrl != null && imageUrl.endsWith("gif");
        if (LogUtils.DEBUG) {
            Log.e(TAG, "bindView :" + imageUrl);
        }

        this.progressBar = findViewById(R.id.album_save_progress);
        this.albumImage = findViewById(R.id.album_save_image);
        ViewCompat.setTransitionName(this.albumImage, TAG);
        this.saveButton = findViewById(R.id.album_save_button);
        this.saveButton.setOnClickListener(this);
        this.cancelButton = findViewById(R.id.album_save_cancel);
        this.cancelButton.setOnClickListener(this);
        // tapping outside the buttons closes the screen
        rootView.setOnClickListener(v -> onCancelClicked(v));

        // Loading starts only after the buttons are bound, because loadImage disables the save
        // button.
        loadImage();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    /**
     * Hides the progress bar and buttons so they are not seen during the exit. Then it finishes
     * with no enter animation for the screen beneath and album_save_out as this screen's exit.
     */
    @Override
    public void onBackPressed() {
        ViewUtils.setGone(progressBar, true);
        ViewUtils.setGone(saveButton, true);
        ViewUtils.setGone(cancelButton, true);
        finish();
        overridePendingTransition(0, R.anim.album_save_out);
    }

    /**
     * Only the save and cancel buttons use this listener, so any id other than cancel is the save
     * button.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.album_save_cancel) {
            onBackPressed();
            return;
        }

        int state = saveState;
        if (state == 0) {
            return;
        }

        if (state == 1) {
            ToastUtil.show(this, R.string.album_load_failed);
            return;
        }

        // A save is already running, so repeated taps do nothing.
        if (state == 3) {
            return;
        }
        // Setting 3 before the task is queued makes further taps return early until saveImage sets
        // 2 again.
        saveState = 3;
        TaskExecutor.getExecutor().execute(() -> saveImage());
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        // Applies the theme currently held by ThemeManager after the base theming has run.
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }
}
