/*
 * Keeps the wanted state of a list's empty view in fields and pushes it into the views through
 * update. update does nothing until the stub has inflated. showEmpty and setLoading(true) trigger
 * inflation; ensureInflated then looks up the child views and calls update once, so earlier
 * settings take effect. Because every setter stores its value and then calls update, setters can
 * be called in any order, before or after inflation.
 */
package app.ui.helper;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sound.effect.virtrualizer.equalizer.musicplayer.R;
import theme.ThemeConfig;
import util.DrawableUtil;

/**
 * The empty (or loading) view of a list, inflated from its ViewStub on first use. Settings made
 * before inflation are applied when it inflates.
 */
public class EmptyStateHelper {

    private final RecyclerView list;
    /**
     * May be null. In that case nothing ever inflates, and the setters only store their values.
     */
    private final ViewStub emptyStub;
    /**
     * Null until the first inflation. The null check in ensureInflated ensures the stub is
     * inflated at most once.
     */
    private View emptyView;
    private ImageView imageView;
    /**
     * The child views may be null when the layout lacks an id; every use checks for null first.
     */
    private TextView textView;
    private TextView buttonView;
    private ProgressBar progressBar;

    private String emptyText;
    private boolean showText = true;
    private boolean buttonVisible;
    private String buttonText;
    /**
     * The button text is replaced only when this flag is true and buttonText is non-null.
     * Otherwise the layout's own text stays.
     */
    private boolean customButtonText;
    private View.OnClickListener buttonClickListener;
    private boolean loading;
    private ThemeConfig theme;

    public EmptyStateHelper(RecyclerView list, ViewStub emptyStub) {
        this.list = list;
        this.emptyStub = emptyStub;
    }

    private void ensureInflated() {
        if (emptyView != null || emptyStub == null) {
            return;
        }
        emptyView = emptyStub.inflate();
        imageView = emptyView.findViewById(R.id.list_empty_image);
        textView = emptyView.findViewById(R.id.list_empty_text);
        buttonView = emptyView.findViewById(R.id.list_empty_button);
        progressBar = emptyView.findViewById(R.id.list_empty_progress);
        update();
    }

    private void update() {
        if (emptyView == null) {
            return;
        }
        if (textView != null) {
            // A null emptyText leaves whatever text the layout already shows.
            if (emptyText != null) {
                textView.setText(emptyText);
            }
            // The text shows only when not loading and showText is on. The button at 337 follows
            // the same pattern with buttonVisible.
            textView.setVisibility(!loading && showText ? View.VISIBLE : View.GONE);
        }
        if (imageView != null) {
            imageView.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
        if (buttonView != null) {
            if (customButtonText && buttonText != null) {
                buttonView.setText(buttonText);
            }
            // The listener is set again on every update, and a null listener clears it.
            buttonView.setOnClickListener(buttonClickListener);
            buttonView.setVisibility(!loading && buttonVisible ? View.VISIBLE : View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        // Colours are reapplied on each update, so views inflated after applyTheme still get the
        // theme.
        if (theme != null) {
            applyColors();
        }
    }

    public void showEmpty() {
        ensureInflated();
        // emptyView stays null when there is no stub, so nothing is shown.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Never inflates; before inflation there is nothing to hide.
     */
    public void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * true: only a progress bar shows in the stub; false: the progress bar hides.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        // setLoading(false) does not hide the view. It only swaps the progress bar back for the
        // image, text and button, so the caller must call hideEmpty separately.
        if (loading) {
            showEmpty();
        }
        update();
    }

    public void setEmptyText(String text) {
        emptyText = text;
        update();
    }

    public void setShowText(boolean show) {
        showText = show;
        update();
    }

    public void setButtonVisible(boolean visible) {
        buttonVisible = visible;
        update();
    }

    public void setButtonText(String text) {
        buttonText = text;
        update();
    }

    public void setCustomButtonText(boolean custom) {
        customButtonText = custom;
        update();
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
        update();
    }

    public void applyTheme(ThemeConfig theme) {
        this.theme = theme;
        // Before inflation the theme is only stored; update applies it once the view exists.
        if (emptyView != null) {
            applyColors();
        }
    }

    private void applyColors() {
        if (textView != null) {
            textView.setTextColor(theme.getTextColor());
        }
        if (imageView != null) {
            imageView.setColorFilter(theme.getIconColor());
        }
        if (buttonView != null) {
            // The button text is always opaque white, whatever the theme.
            buttonView.setTextColor(0xFFFFFFFF);
            // Converts 20 dp to pixels; at density 3 the radius is 60 px.
            float radius = 20 * buttonView.getResources().getDisplayMetrics().density;
            buttonView.setBackground(DrawableUtil.createRoundRect(radius, theme.getThemeColor()));
        }
    }
}
