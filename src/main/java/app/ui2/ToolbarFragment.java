/*
 * Fragment base that wraps a subclass layout in a shared toolbar screen. The final initView finds
 * the toolbar, status-bar spacer, coordinator and app bar, inflates the layout from
 * getContentLayoutResId into a container, and only then calls onViewInitialized. setupToolbar
 * later makes the toolbar the activity's action bar, and hideAppBar hides both the app bar and the
 * spacer.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.base.activity.BActivity;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import utils.StatusBarUtil;

public abstract class ToolbarFragment extends BaseMusicFragment {
    protected Toolbar toolbar;
    protected CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private ActionBar actionBar;
    private View statusBarSpace;

    @Override
    protected final int getLayoutId() {
        // Final, so subclasses supply their own layout through getContentLayoutResId instead.
        return R.layout.fragment_toolbar;
    }

    @Override
    protected final void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        // The title style is set here, ahead of any setupToolbar call that sets the text.
        toolbar.setTitleTextAppearance(getContext(), R.style.AppToolbarTitle);
        statusBarSpace = view.findViewById(R.id.status_bar_space);
        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        appBarLayout = view.findViewById(R.id.appbar_layout);
        FrameLayout container = view.findViewById(R.id.fragment_toolbar_container);
        // Inflated without a parent, so the root's layout_ attributes are ignored and addView
        // gives it the FrameLayout's default params.
        View contentView = inflater.inflate(getContentLayoutResId(), null);
        container.addView(contentView);
        // Called last, so every field above is set and the content view is attached when
        // subclasses run their setup.
        onViewInitialized(view, inflater, savedInstanceState);
    }

    protected abstract int getContentLayoutResId();

    protected abstract void onViewInitialized(View view, LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * Call only after initView, which finds toolbar and statusBarSpace. An icon of 0 means no
     * navigation icon, and the listener is then ignored.
     */
    public void setupToolbar(BActivity activity, String title, int icon, View.OnClickListener listener) {
        StatusBarUtil.applyStatusBarHeight(statusBarSpace);
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
        actionBar = activity.getSupportActionBar();
        if (icon != 0) {
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationOnClickListener(listener);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Also needs initView to have run, or appBarLayout is null.
     */
    public void hideAppBar() {
        appBarLayout.setVisibility(View.GONE);
        statusBarSpace.setVisibility(View.GONE);
    }

}
