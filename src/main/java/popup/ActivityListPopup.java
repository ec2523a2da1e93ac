/*
 * Builds a scrollable vertical list of text rows inside a popup window, one row per item the
 * subclass supplies, styled from the current theme. initItems builds the window, fetches the
 * items, clears the container, creates a fresh row for each item, then applies the container
 * styling and sets the window size from overridable hooks. Headers get smaller, icon-coloured text
 * and no click handler. Other rows get a ripple, an optional check or arrow icon, and send clicks
 * to onItemClick. Calling initItems again rebuilds every row in the same window.
 */
package popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import java.util.List;

import app.theme.ThemeManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import theme.ThemeConfig;
import util.DensityUtils;
import util.DrawableUtil;

/**
 * Popup menu: one row per MenuItem2 from createItems().
 */
public abstract class ActivityListPopup<T extends Activity> extends BasePopup<T> {

    /**
     * Created in createContentView, so it stays null until build() runs, which is why initItems
     * calls build first.
     */
    private LinearLayout listContainer;

    /**
     * initNow false: the subclass sets its fields, then calls initItems() itself.
     */
    public ActivityListPopup(T activity, boolean initNow) {
        // The base class is told not to build, because building here could run before the subclass
        // has set its fields; initItems builds instead.
        super(activity, false);
        if (initNow) {
            initItems();
        }
    }

    @Override
    protected int getLayoutId() {
        // No layout resource; createContentView below replaces the default inflation that would
        // read this id.
        return 0;
    }

    @Override
    protected View createContentView() {
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setVerticalScrollBarEnabled(false);
        listContainer = new LinearLayout(activity);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    protected void initItems() {
        build();
        List<MenuItem2> items = createItems();
        ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
        listContainer.removeAllViews();
        // Used as a minimum height, so a row whose title and subtitle take two lines can grow
        // taller than 48dp.
        int itemHeight = getItemHeight(activity);
        int pad = DensityUtils.dp2px(activity, 16);
        for (final MenuItem2 item : items) {
            TextView itemView = new TextView(activity);
            itemView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            itemView.setPadding(pad, 0, pad, 0);
            itemView.setMinHeight(itemHeight);
            itemView.setMaxLines(2);
            itemView.setEllipsize(TextUtils.TruncateAt.END);
            // Headers get 13sp text and all other rows 15sp.
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getType() == MenuItem2.TYPE_HEADER ? 13 : 15);
            bindItemView(itemView, item, theme);
            if (item.getType() != MenuItem2.TYPE_HEADER) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(item);
                    }
                });
            }
            listContainer.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // contentView is the ScrollView made in createContentView, so the menu background and
        // elevation go on the scroll container.
        setupContainer(contentView);
        // Size is set only after the rows exist, so that an overriding computeWidth or
        // computeHeight can work from the item list.
        popupWindow.setWidth(computeWidth(items));
        popupWindow.setHeight(computeHeight(items));
    }

    protected abstract List<MenuItem2> createItems();

    protected abstract void onItemClick(MenuItem2 item);

    protected int getItemHeight(Context context) {
        return DensityUtils.dp2px(context, 48);
    }

    protected int computeWidth(List<MenuItem2> items) {
        return DensityUtils.dp2px(activity, 196);
    }

    protected int computeHeight(List<MenuItem2> items) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Menu background and elevation of the list container.
     */
    protected void setupContainer(View container) {
        container.setBackground(ThemeManager.getInstance().getCurrentTheme().getMenuBackground());
        ViewCompat.setElevation(container, DensityUtils.dp2px(activity, 4));
        // Clears the window's own background so that only the container's menu background is
        // drawn.
        popupWindow.setBackgroundDrawable(null);
    }

    @Override
    protected Drawable createBackground() {
        // show() sets the window background from this method, so returning null leaves
        // setupContainer's background as the only one, even on later shows.
        return null;
    }

    /**
     * Title (and subtitle on a second line), check or arrow icon, theme colours.
     */
    protected void bindItemView(TextView itemView, MenuItem2 item, ThemeConfig theme) {
        int textColor = theme.getTextColor();
        String title = item.getTitle(activity);
        String subtitle = item.getSubtitle();
        if (TextUtils.isEmpty(subtitle)) {
            itemView.setText(title);
        } else {
            SpannableStringBuilder text = new SpannableStringBuilder(title).append('\n');
            int start = text.length();
            text.append(subtitle);
            // Spans start after the newline, so only the subtitle becomes 12dp and icon-coloured
            // while the title keeps the view's text size and colour.
            text.setSpan(new AbsoluteSizeSpan(12, true), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(theme.getIconColor()), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemView.setText(text);
        }
        Drawable end = null;
        if (item.getType() == MenuItem2.TYPE_HEADER) {
            itemView.setTextColor(theme.getIconColor());
        } else {
            itemView.setTextColor(textColor);
            itemView.setBackground(DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
            // A checked checkable row gets a theme-coloured check and theme-coloured text,
            // overriding the plain text colour set just above.
            if (item.getType() == MenuItem2.TYPE_CHECKABLE && item.isChecked()) {
                end = tinted(R.drawable.vector_single_check_selector, theme.getThemeColor());
                itemView.setTextColor(theme.getThemeColor());
            } else if (item.getType() == MenuItem2.TYPE_ARROW) {
                end = tinted(R.drawable.popup_item_arrow, textColor);
            }
        }
        // Selected state mirrors the checked flag, so state-dependent backgrounds and text colours
        // can follow it.
        itemView.setSelected(item.isChecked());
        itemView.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 8));
        // Relative placement puts the icon at the end edge, which is on the left in right-to-left
        // layouts.
        itemView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, end, null);
    }

    private Drawable tinted(int res, int color) {
        Drawable drawable = AppCompatResources.getDrawable(activity, res);
        if (drawable == null) {
            return null;
        }
        // mutate() keeps the tint from spreading to other users of the same cached drawable.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        // Forcing state_selected makes a state-dependent drawable always show its selected look,
        // whatever state the row is in.
        drawable.setState(new int[]{android.R.attr.state_selected});
        return drawable;
    }
}
