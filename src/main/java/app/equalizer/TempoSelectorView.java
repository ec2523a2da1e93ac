/*
 * Drives a drop-down for choosing a tempo effect: clicks on the anchor row open a PopupWindow
 * whose list shows the loaded effects, and choosing one hands it to EqualizerManager. The effect
 * list is fetched on a background task and copied into the shared effects list on the main thread,
 * both when the view is built and each time the popup opens. The adapter reads that list directly
 * and is notified only while a popup is showing. updateEffect is the outside entry point that
 * refreshes the anchor's icon and title for the active effect.
 */
package app.equalizer;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.base.activity.BActivity;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.TempoEffect;

import java.util.ArrayList;
import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import data.BackgroundTasks;
import data.EffectManager;

import theme.ThemeConfig;
import app.theme.ThemeManager;

import util.ColorStates;
import utils.MainHandler;
import util.ViewUtils;

// Custom equalizer preset dropdown: loads effects asynchronously and updates selector title/icon.
public class TempoSelectorView {
    /**
     * Indexed by effect id minus 2, so ids 2 through 13 map to these twelve icons in order.
     */
    private static final int[] tempoIcons = new int[]{R.drawable.vector_tempo_rude,
        R.drawable.vector_tempo_solid, R.drawable.vector_tempo_abound,
        R.drawable.vector_tempo_strong, R.drawable.vector_tempo_steady,
        R.drawable.vector_tempo_resonant, R.drawable.vector_tempo_amiable,
        R.drawable.vector_tempo_tall, R.drawable.vector_tempo_color,
        R.drawable.vector_tempo_crisp, R.drawable.vector_tempo_bright,
        R.drawable.vector_tempo_express};

    /**
     * Written only inside runnables posted to the main handler, so the adapter never sees it
     * change mid-layout.
     */
    private final List<TempoEffect> effects;
    /**
     * Id of the active effect, captured when the popup opens and used by bindEffect to highlight
     * that row.
     */
    private int selectedId;
    private BActivity activity;
    private View anchorView;
    /**
     * Non-null only while a popup is showing; dismissPopup resets this and adapter together.
     */
    private PopupWindow popupWindow;
    private EffectListAdapter adapter;

    private TextView titleView;
    private ImageView iconView;

    public TempoSelectorView(BActivity activity, View anchor) {
        anchorView = anchor;
        this.effects = new ArrayList<>();
        this.activity = activity;
        titleView = (TextView) anchor.findViewById(R.id.equalizer_text);
        titleView.setTextColor(createTextColors());
        iconView = (ImageView) anchor.findViewById(R.id.equalizer_icon);
        ImageViewCompat.setImageTintList(iconView, createIconColors());
        ImageViewCompat.setImageTintList((ImageView) anchor.findViewById(R.id.equalizer_text_arrow),
            createInactiveTextColors());
        ImageViewCompat.setImageTintList((ImageView) anchor.findViewById(R.id.equalizer_line),
            createInactiveTextColors());
        // Initial load: the fetch runs off the main thread, and the result is posted back before
        // touching the list or the adapter.
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final List<TempoEffect> list = EffectManager.getInstance().getTempoEffects();
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        effects.clear();
                        effects.addAll(list);
                        // With no popup open the adapter is null, so the new data simply waits in
                        // effects for the next showPopup.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        this.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While effect id 1 is active, the icon opens the new-effect dialog instead of the
                // list; the icon itself shows a save drawable in that state (see updateEffect).
                if (EqualizerManager.getInstance().getTempoEffect().getId() == 1) {
                    EqualizerDialogs.showNewEffectDialog((ActivityEqualizer) TempoSelectorView.this.activity);
                    return;
                }
                showPopup();
            }
        });
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    /**
     * ColorStateList uses the first matching state set, so the disabled entry must come before the
     * enabled one; enabled gets a more opaque white than disabled.
     */
    private ColorStateList createInactiveTextColors() {
        return new ColorStateList(
            new int[][]{ColorStates.STATE_DISABLED, ColorStates.STATE_ENABLED},
            new int[]{0x61ffffff, 0xb3ffffff}
        );
    }

    private ColorStateList createTextColors() {
        return new ColorStateList(
            new int[][]{ColorStates.STATE_DISABLED, ColorStates.STATE_ENABLED},
            new int[]{0x61ffffff, 0xffffffff}
        );
    }

    /**
     * Selected is listed first so a selected icon turns blue even though it is also enabled.
     */
    private ColorStateList createIconColors() {
        return new ColorStateList(
            new int[][]{ColorStates.STATE_SELECTED, ColorStates.STATE_DISABLED,
                ColorStates.STATE_ENABLED},
            new int[]{0xff00a8ee, 0x61ffffff, 0xb3ffffff}
        );
    }

    private void dismissPopup() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
            this.adapter = null;
        }
    }

    /**
     * Example: id 2 gives index 0, the first icon; id 13 gives index 11, the last; id 1 or id 14
     * fall outside the array and get the generic defined-effect icon.
     */
    private int getEffectIcon(TempoEffect effect) {
        int index = effect.getId() - 2;
        if (index < 0 || index >= tempoIcons.length) {
            return R.drawable.vector_effect_defined;
        }
        return tempoIcons[index];
    }

    private void showPopup() {
        // Refreshes effects again; the posted runnable reads the adapter field when it runs, so it
        // notifies the adapter created below if this popup is still open.
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final List<TempoEffect> list = EffectManager.getInstance().getTempoEffects();
                MainHandler.getInstance().post(new Runnable() {
                    @Override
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
        // Closing any earlier popup first keeps at most one window and one adapter alive.
        dismissPopup();
        popupWindow = new PopupWindow(activity);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Matches the anchor's current width, so the drop-down lines up under it.
        popupWindow.setWidth(anchorView.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popup_window_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        View contentView = activity.getLayoutInflater().inflate(R.layout.popup_equalizer, null);
        ListView listView = (ListView) contentView.findViewById(R.id.popup_content);
        // The list background is dark grey only when the current theme type is 99, otherwise
        // white.
        ViewUtils.setBackground(listView, new ColorDrawable(
            ThemeManager.getInstance().getCurrentTheme().getType() == 99
                ? 0xff333333 : 0xffffffff));
        // Read once per opening; rows highlight against this value, not against later changes.
        this.selectedId = EqualizerManager.getInstance().getTempoEffect().getId();
        adapter = new EffectListAdapter();
        listView.setAdapter(adapter);
        popupWindow.setContentView(contentView);
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * Effect id 1 gets the save drawable and the selected state (blue via createIconColors); every
     * other id gets its tempo icon and is unselected.
     */
    public void updateEffect(TempoEffect effect) {
        if (effect.getId() == 1) {
            iconView.setImageResource(R.drawable.vector_equalizer_save);
            iconView.setSelected(true);
        } else {
            iconView.setImageResource(getEffectIcon(effect));
            iconView.setSelected(false);
        }
        titleView.setText(effect.getName());
    }

    private class EffectListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The first effect in the list is not shown: with 5 loaded effects the list has 4
            // rows, and an empty list gives 0 rather than -1.
            return effects.isEmpty() ? 0 : effects.size() - 1;
        }

        @Override
        public TempoEffect getItem(int position) {
            return effects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EffectItemHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_equalizer_popup,
                    parent, false);
                holder = new EffectItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EffectItemHolder) convertView.getTag();
            }
            // Shifts by one to match getCount, so row 0 shows effects[1] and the last row shows
            // the last effect.
            holder.bindEffect(getItem(position + 1));
            return convertView;
        }
    }

    private class EffectItemHolder implements View.OnClickListener, View.OnLongClickListener {
        TempoEffect effect;
        View itemView;
        ImageView iconView;
        TextView nameView;
        ThemeConfig theme;

        EffectItemHolder(View itemView) {
            this.itemView = itemView;
            this.iconView = (ImageView) itemView.findViewById(R.id.item_equalizer_popup_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.item_equalizer_popup_name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            this.theme = ThemeManager.getInstance().getCurrentTheme();
        }

        /**
         * Views are recycled, so both the highlight and the plain black colors are set on every
         * bind to clear a previous row's state.
         */
        public void bindEffect(TempoEffect effect) {
            this.effect = effect;
            this.iconView.setImageResource(getEffectIcon(effect));
            this.nameView.setText(effect.getName());
            if (selectedId == effect.getId()) {
                int color = activity.getResources().getColor(R.color.color_item_selected);
                // LightingColorFilter multiplies the icon's colors by the given color, tinting it
                // with the selected-item color.
                this.iconView.setColorFilter(new LightingColorFilter(color, 1));
                this.nameView.setTextColor(color);
                return;
            }
            this.iconView.setColorFilter(new LightingColorFilter(0xff000000, 1));
            this.nameView.setTextColor(0xff000000);
        }

        @Override
        public void onClick(View v) {
            // The popup is closed before the effect is applied, so the adapter reference is
            // dropped first.
            dismissPopup();
            EqualizerManager.getInstance().applyEffect(effect);
        }

        @Override
        public boolean onLongClick(View v) {
            dismissPopup();
            // Long press opens the effect menu; the flag passed is true only for ids above 13,
            // which are the ids outside the built-in icon range.
            EqualizerDialogs.showEffectMenu((ActivityEqualizer) activity, this.effect, this.effect.getId() > 13);
            return true;
        }
    }
}
