/*
 * Base DialogFragment that builds an untitled, dimmed dialog with a transparent window, and lays
 * that window out again on every start and configuration change. When a subclass returns a view
 * from onCreateContentView, the view is wrapped in a DragContainer and the window sits at the
 * bottom with no side padding; the container caps the height and dismisses on a downward drag.
 * Otherwise the subclass's own onCreateView view is centred with 24dp side padding, and the window
 * is shrunk after layout if the view grows past the maximum height. A RoundBackground clips the
 * themed dialog drawable to the corner radii and goes on the root view unless that view already
 * has a background. One worker thread and one main-thread handler, shared by all instances, serve
 * showLoading.
 */
package com.prisario.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.theme.ThemeManager;

/**
 * DialogFragment typed by its host activity. Subclasses either give onCreateContentView (a bottom
 * sheet with a rounded background and drag-to-dismiss) or override onCreateView (a centred
 * dialog). Size, dim and soft-input mode come from the hooks.
 */
public abstract class BaseDialog<T extends Activity> extends DialogFragment {

    /**
     * Static, so loads from every dialog queue one after another on one thread and never run in
     * parallel.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Set in onAttach by an unchecked cast; erasure checks only that the context is an Activity,
     * so a host of the wrong subclass shows up only where T-specific members are used.
     */
    public T activity;
    protected View contentView;
    /**
     * True in landscape or when the screen is under 600dp tall; subclasses hear of changes through
     * updateSquare.
     */
    protected boolean squareMode;
    protected RoundBackground backgroundDrawable;
    private DragContainer container;
    /**
     * The view that carries backgroundDrawable, kept so that applyBackground can set it again
     * after a theme change.
     */
    private View backgroundHolder;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (T) context;
        squareMode = computeSquareMode(context.getResources().getConfiguration());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view exists, so onViewCreated always has a drawable to
        // set.
        backgroundDrawable = new RoundBackground(getBackgroundDrawable());
        backgroundDrawable.setRadiusArray(getCornerRadii());
    }

    private static boolean computeSquareMode(Configuration configuration) {
        // Example: portrait with screenHeightDp 560 gives true; portrait with 640 gives false; any
        // landscape screen gives true.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                || configuration.screenHeightDp < 600;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), getTheme());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window itself stays transparent, so only the RoundBackground on the content view
            // is seen and its rounded corners show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(getDimAmount());
            if (isFullScreen()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Blur behind is applied only on Android 12 (S) and later; the radius is 24dp in
            // pixels, e.g. density 2.75 gives 66px.
            if (isBlurEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                window.getAttributes().setBlurBehindRadius(Math.round(24 * getResources().getDisplayMetrics().density));
            }
        }
        return dialog;
    }

    /**
     * The base view: onCreateContentView inside a container that draws the rounded background and
     * can be dragged down to dismiss.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The container is made first so that subclasses can use it as the parent when inflating.
        container = new DragContainer(inflater.getContext());
        contentView = onCreateContentView(inflater, container, savedInstanceState);
        // Without a content view the base returns no view and drops the container, so
        // applyWindowLayout later takes the centred branch.
        if (contentView == null) {
            container = null;
            return null;
        }
        // A view inflated with attachToRoot already sits in the container, and adding a view that
        // has a parent would throw.
        if (contentView.getParent() == null) {
            container.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When a subclass overrides onCreateView, contentView was never set, so its root view is
        // used.
        if (contentView == null) {
            contentView = view;
        }
        // The container always gets the rounded background; a subclass view gets it only when it
        // has none of its own.
        if (view == container || view.getBackground() == null) {
            backgroundHolder = view;
            view.setBackground(backgroundDrawable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, setTouchIntercept does nothing until a new view is created.
        container = null;
        backgroundHolder = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the window layout is applied again each time the dialog becomes
        // visible.
        applyWindowLayout();
    }

    private void applyWindowLayout() {
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        Configuration configuration = getResources().getConfiguration();
        // A non-null container means the onCreateContentView path, which is laid out as a bottom
        // sheet.
        boolean bottom = container != null;
        window.setGravity(bottom ? Gravity.BOTTOM : Gravity.CENTER);
        // Only the centred dialog is inset from the screen edges, e.g. 24dp at density 3 gives
        // 72px on each side.
        int padding = bottom ? 0 : Math.round(24 * getResources().getDisplayMetrics().density);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        final int width = getDialogWidth(configuration);
        window.setLayout(width, getDialogHeight(configuration));
        window.setSoftInputMode(getSoftInputMode());
        if (isAnimated()) {
            window.setWindowAnimations(bottom ? android.R.style.Animation_InputMethod : android.R.style.Animation_Dialog);
        }
        final int maxHeight = getMaxHeight(configuration);
        // The bottom sheet is capped through the container's onMeasure; the centred dialog can
        // only be checked after layout, when its height is known.
        if (container != null) {
            container.maxHeight = maxHeight;
            container.requestLayout();
        } else if (getView() != null) {
            final View view = getView();
            // Posted so that the height is read after the pending layout pass rather than while it
            // is still zero.
            view.post(new Runnable() {
                @Override
                public void run() {
                    Dialog d = getDialog();
                    // Re-reads the dialog because it may have been dismissed before the posted
                    // check runs.
                    if (d != null && d.getWindow() != null && view.getHeight() > maxHeight) {
                        d.getWindow().setLayout(width, maxHeight);
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean square = computeSquareMode(newConfig);
        // updateSquare is called only when the mode actually flips, while the window layout is
        // reapplied on every change because width depends on orientation.
        if (square != squareMode) {
            squareMode = square;
            updateSquare(square);
        }
        applyWindowLayout();
    }

    protected void updateSquare(boolean squareMode) {
    }

    /**
     * Returning null selects the centred mode, in which the subclass supplies the view through
     * onCreateView.
     */
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getDialogBackground();
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    protected int getDialogWidth(Configuration configuration) {
        // In landscape the dialog takes 60% of the screen width, e.g. 2400px gives 1440px; in
        // portrait it fills the width.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        }
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getDialogHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getMaxHeight(Configuration configuration) {
        // Example: a 2000px tall screen caps the dialog at 1600px.
        return (int) (getResources().getDisplayMetrics().heightPixels * 0.8f);
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    public boolean isBlurEnabled() {
        return false;
    }

    public boolean isAnimated() {
        return true;
    }

    /**
     * False while an inner control is dragged, so the container ignores the gesture.
     */
    protected void setTouchIntercept(boolean intercept) {
        // Only the bottom-sheet container has a drag gesture; in centred mode, or after
        // onDestroyView, the call does nothing.
        if (container != null) {
            container.interceptEnabled = intercept;
        }
    }

    protected void setContentTouching(boolean touching) {
        setTouchIntercept(!touching);
    }

    public FragmentManager getHostFragmentManager() {
        return getFragmentManager();
    }

    /**
     * Eight radii (x/y per corner); the default rounds the top corners by 16dp.
     */
    protected float[] getCornerRadii() {
        // The array is ordered top-left, top-right, bottom-right, bottom-left, as x/y pairs; at
        // density 2 the top corners get a 32px radius.
        float r = 16 * getResources().getDisplayMetrics().density;
        return new float[]{r, r, r, r, 0, 0, 0, 0};
    }

    /**
     * Re-reads getBackgroundDrawable() into the background, after a theme change.
     */
    protected void applyBackground(RoundBackground background) {
        if (background == null) {
            return;
        }
        background.setDrawable(getBackgroundDrawable());
        if (backgroundHolder != null) {
            // Clearing first makes the view take the same drawable instance as new and redraw it;
            // setting the identical instance again would be ignored by the view.
            backgroundHolder.setBackground(null);
            backgroundHolder.setBackground(background);
        }
    }

    /**
     * loadData(null) on a worker thread, onDataLoaded on the main thread while added.
     */
    protected void showLoading() {
        // Always passes a null tag, and each call queues behind every load already waiting on the
        // shared worker.
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(null);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped when the fragment was removed while the load ran,
                        // so onDataLoaded never runs on a detached dialog.
                        if (isAdded()) {
                            onDataLoaded(null, result);
                        }
                    }
                });
            }
        });
    }

    protected Object loadData(Object tag) {
        return null;
    }

    protected void onDataLoaded(Object tag, Object result) {
    }

    /**
     * Frame that caps its height and lets the user drag the sheet down to dismiss it.
     */
    private class DragContainer extends FrameLayout {
        /**
         * Unbounded until applyWindowLayout sets it from getMaxHeight.
         */
        int maxHeight = Integer.MAX_VALUE;
        boolean interceptEnabled = true;
        private final int touchSlop;
        private float downY;
        private boolean dragging;

        DragContainer(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // Example with maxHeight 1600: AT_MOST 2000 becomes AT_MOST 1600, EXACTLY 2000 becomes
            // EXACTLY 1600, UNSPECIFIED becomes AT_MOST 1600, and AT_MOST 1200 is left as it is.
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                        mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * Walks the views under the point, topmost child first, shifting the point into each
         * child's frame; true when any of them can still scroll towards its top, so the drag
         * belongs to that list rather than to the sheet.
         */
        private boolean contentCanScrollUp(View view, float x, float y) {
            if (view.canScrollVertically(-1)) {
                return true;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View child = group.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                            && y >= child.getTop() && y < child.getBottom()
                            && contentCanScrollUp(child, x - child.getLeft(), y - child.getTop())) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // With interception off, child views receive every event and the sheet never starts a
            // drag from here.
            if (!interceptEnabled) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example with touchSlop 24: down at y 100 and a move to 130 is a 30px pull,
                    // so the gesture is taken if nothing under the down point can scroll up.
                    if (ev.getY() - downY > touchSlop && !contentCanScrollUp(this, ev.getX(), downY)) {
                        dragging = true;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Claiming the down makes later moves arrive here when no child took the
                    // touch.
                    downY = ev.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (dragging || ev.getY() - downY > touchSlop) {
                        dragging = true;
                        // Clamped at 0 so the sheet never moves above its resting place.
                        setTranslationY(Math.max(0, getTranslationY() + ev.getY() - downY));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A drag past a quarter of the height dismisses, e.g. beyond 200px on an 800px
                    // sheet; shorter drags spring back over 150ms. dismissAllowingStateLoss still
                    // works after the host has saved its state.
                    if (dragging && getTranslationY() > getHeight() / 4f) {
                        dismissAllowingStateLoss();
                    } else {
                        animate().translationY(0).setDuration(150).start();
                    }
                    dragging = false;
                    return true;
                default:
                    return super.onTouchEvent(ev);
            }
        }
    }

    /**
     * Draws a drawable clipped to a rounded path.
     */
    public static class RoundBackground extends Drawable {
        private Drawable drawable;
        /**
         * Eight zeros until setRadiusArray runs, which gives square corners.
         */
        private float[] radii = new float[8];
        private final Path path = new Path();
        private final RectF rect = new RectF();

        public RoundBackground(Drawable drawable) {
            setDrawable(drawable);
        }

        void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            if (drawable != null) {
                // The inner drawable always shares this drawable's bounds; in the constructor
                // those bounds are still empty.
                drawable.setBounds(getBounds());
            }
            invalidateSelf();
        }

        public void setRadiusArray(float[] radii) {
            // Arrays of any other length are ignored and the old radii stay; the copy keeps later
            // changes to the caller's array out of the path.
            if (radii != null && radii.length == 8) {
                this.radii = radii.clone();
                updatePath(getBounds());
                invalidateSelf();
            }
        }

        private void updatePath(Rect bounds) {
            path.reset();
            rect.set(bounds);
            path.addRoundRect(rect, radii, Path.Direction.CW);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            if (drawable != null) {
                drawable.setBounds(bounds);
            }
            // The clip path is rebuilt for every new size, since the rounded rectangle depends on
            // the bounds.
            updatePath(bounds);
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable == null) {
                return;
            }
            // The canvas state is restored so the clip does not affect anything drawn after this
            // background.
            int save = canvas.save();
            canvas.clipPath(path);
            drawable.draw(canvas);
            canvas.restoreToCount(save);
        }

        @Override
        public void setAlpha(int alpha) {
            if (drawable != null) {
                drawable.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (drawable != null) {
                drawable.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            // Always translucent, because the clipped corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
