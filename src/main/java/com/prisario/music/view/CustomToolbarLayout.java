/*
 * Vertical layout that inflates a status-bar spacer above a Toolbar and sets both up for a
 * BActivity screen. onFinishInflate picks up the two children by position; setupToolbar then shows
 * the spacer, installs the toolbar as the activity's support action bar and keeps the resulting
 * ActionBar. setTitle and setSubTitle go through that ActionBar once it exists and straight to the
 * toolbar before then.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.prisario.base.activity.BActivity;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import utils.StatusBarUtil;

public class CustomToolbarLayout extends LinearLayout {

    private Space statusSpace;
    private Toolbar toolbar;
    private ActionBar actionBar;

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Adds the spacer and toolbar from layout_custom_toolbar as this view's own children.
        inflate(getContext(), R.layout.layout_custom_toolbar, this);
    }


    public static void setViewShown(View view, boolean isShow) {
        // Static helper usable on any view: showing hands the view to
        // StatusBarUtil.applyStatusBarHeight, while hiding collapses it to zero height with new
        // LinearLayout params; a null view is skipped when hiding.
        if (isShow) {
            StatusBarUtil.applyStatusBarHeight(view);
        } else {
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            if (view != null)
                view.setLayoutParams(params);
        }
    }

    public void setTitleRes(final BActivity activity, int title) {
        setTitleWithBack(activity, activity.getString(title));
    }

    public void setTitleWithBack(final BActivity activity, String title) {
        setupToolbar(activity, title, R.drawable.vector_menu_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public void setupToolbar(final BActivity activity, String title, int backResId, OnClickListener listener) {
        showStatusSpace();
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
        actionBar = activity.getSupportActionBar();
        // A backResId of 0 leaves the navigation icon and click handling unchanged, so the
        // listener argument is then ignored.
        if (backResId != 0) {
            toolbar.setNavigationIcon(backResId);
            toolbar.setNavigationOnClickListener(listener);
        }
    }

    public void showStatusSpace() {
        setViewShown(statusSpace, true);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Relies on the inflated layout order: child 0 must be the Space and child 1 the Toolbar,
        // or the casts fail. Both fields are assigned only here, so the other methods need
        // onFinishInflate to have run.
        statusSpace = (Space) getChildAt(0);
        toolbar = (Toolbar) getChildAt(1);
        toolbar.setTitleTextAppearance(getContext(), R.style.AppToolbarTitle);
    }

    public void setSubTitle(String subTitle) {
        // Before setupToolbar there is no ActionBar, so the toolbar itself is updated.
        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        } else {
            toolbar.setSubtitle(subTitle);
        }
    }

    public void setTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            toolbar.setTitle(title);
        }
    }
}
