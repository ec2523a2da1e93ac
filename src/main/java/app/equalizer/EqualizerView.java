/*
 * Drives the equalizer header, whose title and icon show the current EqualizerEffect, and a
 * drop-down PopupWindow that lists the stored effects. Effect lists are loaded from EffectManager
 * on BackgroundTasks and copied into the shared effects list only inside MainHandler posts, after
 * which an open popup's adapter is refreshed. showEffect updates the header. A tap in the popup
 * hands the chosen effect to EqualizerManager, and a long press opens
 * EqualizerDialogs.showEffectMenu. Id 1 is shown with a save icon, and tapping the icon then opens
 * the add dialog instead of the popup.
 */
package app.equalizer;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import app.config.PlayerPreferences;

import com.prisario.base.activity.BActivity;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EqualizerEffect;

import theme.ThemeConfig;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import data.BackgroundTasks;
import data.EffectManager;

import util.ColorStates;
import utils.MainHandler;
import utils.RtlUtil;
import util.ViewUtils;

public class EqualizerView {
    /**
     * Twelve icons indexed by effect id minus 2, so ids 2 to 13 each have their own icon and
     * iconFor falls back for the rest.
     */
    private static final int[] effectIcons = new int[]{
            R.drawable.vector_effect_normal,
            R.drawable.vector_effect_bassboost,
            R.drawable.vector_effect_purevoice,
            R.drawable.vector_effect_classical,
            R.drawable.vector_effect_dance,
            R.drawable.vector_effect_flat,
            R.drawable.vector_effect_folk,
            R.drawable.vector_effect_heavymetal,
            R.drawable.vector_effect_hiphop,
            R.drawable.vector_effect_jazz,
            R.drawable.vector_effect_pop,
            R.drawable.vector_effect_rock};
    private BActivity activity;
    /**
     * The current effect id, taken each time the popup opens. Rows compare against it to choose
     * the highlight, so it does not follow a change made while the popup is up.
     */
    private int activeEffectId;
    private EffectAdapter adapter;
    private View anchor;
    /**
     * Shared by the background loads and the adapter. Within this class it is cleared and refilled
     * only inside main-thread posts, so the adapter reads it on the UI thread.
     */
    private final List<EqualizerEffect> effects;
    private ImageView icon;
    private PopupWindow popup;
    private TextView title;

    public EqualizerView(BActivity activity, View view) {
        anchor = view;
        effects = new ArrayList<>();
        this.activity = activity;
        title = view.findViewById(R.id.equalizer_text);
        title.setTextColor(textTint());
        icon = view.findViewById(R.id.equalizer_icon);
        ImageViewCompat.setImageTintList(icon, iconTint());
        ImageViewCompat.setImageTintList((ImageView) view.findViewById(R.id.equalizer_text_arrow), arrowTint());
        ImageViewCompat.setImageTintList((ImageView) view.findViewById(R.id.equalizer_line), arrowTint());
        // Preloads the effect list off the main thread. If no popup has been opened yet, adapter
        // is null and only the list is filled.
        BackgroundTasks.execute(new Runnable() {
            public void run() {
                final List<EqualizerEffect> list = EffectManager.getInstance().getEffects();
                MainHandler.getInstance().post(new Runnable() {
                    public void run() {
                        effects.clear();
                        effects.addAll(list);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        this.icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With id 1 current, the icon acts as a save button. The cast throws
                // ClassCastException unless the host is an ActivityEqualizer.
                if (EqualizerManager.getInstance().getCurrentEffect().getId() == 1) {
                    EqualizerDialogs.showAddEffectDialog((ActivityEqualizer) activity);
                } else {
                    showPopup();
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showPopup();
            }
        });
    }

    private ColorStateList arrowTint() {
        // Alpha 0x61 is about 38% and 0xb3 about 70% opacity over white, for the disabled and
        // enabled states.
        return new ColorStateList(new int[][]{ColorStates.STATE_DISABLED, ColorStates.STATE_ENABLED}, new int[]{0x61ffffff, 0xb3ffffff});
    }

    private ColorStateList textTint() {
        return new ColorStateList(new int[][]{ColorStates.STATE_DISABLED, ColorStates.STATE_ENABLED}, new int[]{0x61ffffff, Color.WHITE});
    }

    private ColorStateList iconTint() {
        // ColorStateList uses the first state set that matches, so the selected blue wins over
        // enabled. The header icon is selected only while id 1 is shown (see showEffect).
        return new ColorStateList(new int[][]{ColorStates.STATE_SELECTED, ColorStates.STATE_DISABLED, ColorStates.STATE_ENABLED}, new int[]{0xff00a8ee, 0x61ffffff, 0xb3ffffff});
    }

    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            // adapter is cleared along with the popup, so a background post that arrives after
            // dismissal fills effects but notifies nothing.
            popup = null;
            adapter = null;
        }
    }

    private int iconFor(EqualizerEffect equalizerEffect) {
        // Example: id 2 gives index 0 (the normal icon) and id 13 gives index 11 (rock). Id 1,
        // lower ids and ids above 13 get vector_effect_defined.
        int index = equalizerEffect.getId() - 2;
        if (index < 0 || index >= effectIcons.length) {
            return R.drawable.vector_effect_defined;
        }
        return effectIcons[index];
    }

    private void showPopup() {
        // The popup below is built at once from whatever effects already holds. The refreshed list
        // arrives later through the posted runnable, which notifies the adapter created at the end
        // of this method.
        BackgroundTasks.execute(new Runnable() {
            public void run() {
                final List<EqualizerEffect> list = EffectManager.getInstance().getEffects();
                String[] strings = activity.getResources().getStringArray(R.array.equalizer_preset);
                if (strings != null) {
                    for (EqualizerEffect equalizerEffect : list) {
                        // An effect with id n takes entry n-1 of equalizer_preset as its local
                        // name, if the array reaches that far; other effects keep their name.
                        int index = equalizerEffect.getId() - 1;
                        if (index >= 0 && index < strings.length) {
                            equalizerEffect.setLocalName(strings[index]);
                        }
                    }
                }
                MainHandler.getInstance().post(new Runnable() {
                    public void run() {
                        effects.clear();
                        effects.addAll(list);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // Any earlier popup is closed first, so only one is showing and adapter points at the new
        // one.
        dismissPopup();
        boolean isEqGuide = PlayerPreferences.getInstance().isEqGuide();
        final int width = anchor.getWidth();
        popup = new PopupWindow(activity);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // While the guide flag is set, the popup is twice the anchor width so the guide can sit
        // beside the list, which stays at the anchor width. The flag is cleared right away, so the
        // wide layout appears only once.
        popup.setWidth(isEqGuide ? width * 2 : width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.popup_window_anim_style);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = activity.getLayoutInflater().inflate(R.layout.popup_equalizer, null);
        ListView listView = contentView.findViewById(R.id.popup_content);
        // Theme type 99 gets a dark grey list background and every other theme gets white; bind
        // checks the same type to pick the row colour.
        ViewUtils.setBackground(listView, new ColorDrawable(ThemeManager.getInstance().getCurrentTheme().getType() == 99 ? 0xff333333 : Color.WHITE));
        if (isEqGuide) {
            PlayerPreferences.getInstance().setEqGuide(false);
            contentView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismissPopup();
                }
            });
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.width = width;
            listView.setLayoutParams(layoutParams);
            final View guideView = contentView.findViewById(R.id.popup_gide);
            guideView.setVisibility(View.VISIBLE);
            // The guide background image is chosen by layout direction and tinted with the theme's
            // tint colour.
            Drawable guideBackground = DrawableCompat.wrap(ContextCompat.getDrawable(activity, RtlUtil.isRtl(activity) ? R.drawable.equalizer_gide_bg : R.drawable.equalizer_gide_bg_left));
            DrawableCompat.setTint(guideBackground, ThemeManager.getInstance().getCurrentTheme().getTintColor());
            ViewUtils.setBackground(guideView, guideBackground);
            // The animation starts in a post, so it runs after the guide view has been attached.
            guideView.post(new Runnable() {
                public void run() {
                    guideView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup_gide));
                }
            });
        }
        activeEffectId = EqualizerManager.getInstance().getCurrentEffect().getId();
        listView.setAdapter(adapter = new EffectAdapter());
        popup.setContentView(contentView);
        popup.showAsDropDown(anchor);
    }

    public void showEffect(EqualizerEffect equalizerEffect) {
        if (equalizerEffect.getId() == 1) {
            icon.setImageResource(R.drawable.vector_equalizer_save);
            icon.setSelected(true);
        } else {
            icon.setSelected(false);
            icon.setImageResource(iconFor(equalizerEffect));
        }
        title.setText(equalizerEffect.getDisplayName(activity));
    }

    private class EffectAdapter extends BaseAdapter {
        public EqualizerEffect getItem(int position) {
            return effects.get(position);
        }

        public int getCount() {
            // The first stored effect is left out of the list: the count is one less than the
            // size, and getView adds one to each position, while getItem itself is not shifted.
            // Example: 13 effects give 12 rows, and row 0 shows effects.get(1). An empty list
            // gives 0 rows rather than -1.
            return effects.isEmpty() ? 0 : effects.size() - 1;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            EffectHolder effectHolder;
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.item_equalizer_popup, viewGroup, false);
                effectHolder = new EffectHolder(view);
                view.setTag(effectHolder);
            } else {
                effectHolder = (EffectHolder) view.getTag();
            }
            effectHolder.bind(getItem(position + 1));
            return view;
        }
    }

    private class EffectHolder implements View.OnClickListener, View.OnLongClickListener {
        EqualizerEffect effect;
        ImageView icon;
        View itemView;
        TextView label;
        ThemeConfig theme;

        EffectHolder(View view) {
            itemView = view;
            icon = view.findViewById(R.id.item_equalizer_popup_icon);
            label = view.findViewById(R.id.item_equalizer_popup_name);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            theme = ThemeManager.getInstance().getCurrentTheme();
        }

        public void bind(EqualizerEffect equalizerEffect) {
            effect = equalizerEffect;
            icon.setImageResource(iconFor(equalizerEffect));
            label.setText(equalizerEffect.getTitle());
            if (activeEffectId == equalizerEffect.getId()) {
                int color = activity.getResources().getColor(R.color.color_item_selected);
                // LightingColorFilter multiplies each channel by the colour and adds 1. The multiplier
                // below, white on the night list's dark grey and black on the white list, turns any
                // icon to it.
                icon.setColorFilter(new LightingColorFilter(color, 1));
                label.setTextColor(color);
                return;
            }
            // Rows that are not active use white on the theme-99 list and black otherwise, for
            // both the icon and the label.
            int normalColor = theme.getType() == 99 ? Color.WHITE : Color.BLACK;
            icon.setColorFilter(new LightingColorFilter(normalColor, 1));
            label.setTextColor(normalColor);
        }

        @Override
        public void onClick(View view) {
            dismissPopup();
            // Only EqualizerManager is told here; the header changes only when showEffect is
            // called.
            EqualizerManager.getInstance().setCurrentEffect(effect);
        }

        @Override
        public boolean onLongClick(View view) {
            dismissPopup();
            // Delete is offered only for ids above 13, so ids 1 to 13 can be renamed from this
            // menu but not removed. The cast needs an ActivityEqualizer host.
            EqualizerDialogs.showEffectMenu((ActivityEqualizer) activity, effect, effect.getId() > 13);
            return true;
        }
    }
}
