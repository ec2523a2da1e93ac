/*
 * Round image button whose circular background is rebuilt from three colours whenever one of them
 * changes: a ripple over a normal-colour circle on Lollipop and later, otherwise a pressed and
 * normal state list. show and hide slide it by translationY between 0 and its height plus bottom
 * margin, and the visible flag makes repeated calls do nothing. attachToRecyclerView drives both
 * from vertical scroll deltas and forwards every event to the optional listeners.
 */
package com.prisario.libfloatingbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A round floating button that slides out below the screen edge while a list scrolls down and
 * slides back in while it scrolls up.
 */
public class FloatingActionButton extends ImageButton {

    private static final int ANIM_DURATION = 200;

    private int colorNormal = 0xFF2196F3;
    private int colorPressed = 0xFF1976D2;
    private int colorRipple = 0x33FFFFFF;
    /**
     * The target state, set before any slide finishes, so a second hide during the animation is
     * ignored.
     */
    private boolean visible = true;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground();
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateBackground();
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    public void setColorRipple(int color) {
        colorRipple = color;
        updateBackground();
    }

    private Drawable createCircle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private void updateBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackground(new RippleDrawable(ColorStateList.valueOf(colorRipple), createCircle(colorNormal), null));
        } else {
            StateListDrawable drawable = new StateListDrawable();
            // A state list uses the first matching entry, so the pressed circle must come before
            // the empty catch-all.
            drawable.addState(new int[]{android.R.attr.state_pressed}, createCircle(colorPressed));
            drawable.addState(new int[]{}, createCircle(colorNormal));
            setBackground(drawable);
        }
    }

    public void show() {
        toggle(true, true);
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean animate) {
        toggle(false, animate);
    }

    private void toggle(boolean show, boolean animate) {
        if (visible == show)
            return;
        visible = show;
        // Marks the state at once but defers the move, since the hidden offset needs the measured
        // height.
        if (!show && getHeight() == 0) {
            // Not laid out yet: the hidden position is known only after layout.
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because a show() that ran in between leaves the button where
                    // it is.
                    if (!visible)
                        setTranslationY(hiddenTranslation());
                }
            });
            return;
        }
        // Example: a 168px tall button with a 48px bottom margin moves 216px down to hide.
        float translationY = show ? 0 : hiddenTranslation();
        if (animate) {
            animate().translationY(translationY).setDuration(ANIM_DURATION).start();
        } else {
            // Cancels a running slide so it does not carry on after the position is set directly.
            animate().cancel();
            setTranslationY(translationY);
        }
    }

    private float hiddenTranslation() {
        int marginBottom = 0;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams)
            marginBottom = ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
        return getHeight() + marginBottom;
    }

    public void attachToRecyclerView(RecyclerView recyclerView, final ScrollDirectionListener directionListener,
                                     final RecyclerView.OnScrollListener onScrollListener) {
        // This setter keeps a single listener, so it replaces any set before; that is why the
        // caller's own listener is passed in and forwarded.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (onScrollListener != null)
                    onScrollListener.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A positive dy (content moving up under the finger) hides the button and a
                // negative one shows it; dy 0 changes nothing.
                if (dy > 0) {
                    hide();
                    if (directionListener != null)
                        directionListener.onScrollDown();
                } else if (dy < 0) {
                    show();
                    if (directionListener != null)
                        directionListener.onScrollUp();
                }
                // Forwarded for every scroll, after the button's own reaction, whatever dy is.
                if (onScrollListener != null)
                    onScrollListener.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public interface ScrollDirectionListener {
        void onScrollDown();

        void onScrollUp();
    }
}
