/*
 * Builds a settings row from its own layout and the CPreferenceItemView attributes, keeping an
 * on/off state in the switch image's selected flag. When a key is set, the state is loaded from
 * PlayerPreferences at construction. It is saved back on every change made by a click or
 * setSelected, while refreshState reloads the stored value. The summary line shows summaryOn
 * instead of summary while the switch is on, or always when no switch is shown, and it hides when
 * the chosen text is empty.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.PlayerPreferences;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * A settings row: title, summary, a value text on the right and an optional switch. With a
 * preference key the switch state is read from and written to PlayerPreferences.
 */
public class PreferenceItemView extends ConstraintLayout {

    private final TextView titleView;
    private final TextView summaryView;
    private final TextView tipsView;
    private final ImageView switchView;
    private final String key;
    private final boolean showSwitch;
    private String summary;
    private String summaryOn;

    private OnPreferenceChangedListener onPreferenceChangedListener;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.c_preference_item, this);
        titleView = findViewById(R.id.c_pref_title);
        summaryView = findViewById(R.id.c_pref_summary);
        tipsView = findViewById(R.id.c_pref_tips);
        switchView = findViewById(R.id.c_pref_switch);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CPreferenceItemView);
        titleView.setText(a.getString(R.styleable.CPreferenceItemView_prefTitle));
        summary = a.getString(R.styleable.CPreferenceItemView_prefSummary);
        summaryOn = a.getString(R.styleable.CPreferenceItemView_prefSummaryOn);
        String tips = a.getString(R.styleable.CPreferenceItemView_prefTips);
        key = a.getString(R.styleable.CPreferenceItemView_prefKey);
        boolean defaultValue = a.getBoolean(R.styleable.CPreferenceItemView_prefDefault, false);
        // The switch is shown by default only when a key is given, and the attribute can override
        // this either way.
        showSwitch = a.getBoolean(R.styleable.CPreferenceItemView_prefShowSwitch, key != null);
        a.recycle();

        switchView.setImageResource(R.drawable.vector_toggle_selector);
        switchView.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
        // Stops the switch image from copying the row's drawable state, because its own selected
        // flag holds the stored value.
        switchView.setDuplicateParentStateEnabled(false);
        // In the layout editor preferences are not read, so the default value is shown.
        if (key != null && !isInEditMode())
            switchView.setSelected(PlayerPreferences.getInstance().getBoolean(key, defaultValue));
        else
            switchView.setSelected(defaultValue);
        setTips(tips);
        updateSummary();

        // super.setOnClickListener installs the toggle directly. Each click flips the state, saves
        // it through applyState and then informs the listener. Clicks toggle the state even when
        // no switch is shown.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = !switchView.isSelected();
                applyState(on);
                if (onPreferenceChangedListener != null)
                    onPreferenceChangedListener.onPreferenceChanged(PreferenceItemView.this, on);
            }
        });
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        onPreferenceChangedListener = listener;
    }

    /** Sets the switch state and saves it under the row's key; the listener is not called. */
    @Override
    public void setSelected(boolean selected) {
        // The ConstraintLayout constructor may call this before the views exist.
        if (switchView == null) {
            super.setSelected(selected);
            return;
        }
        applyState(selected);
    }

    /** The switch state (the row itself is never selected). */
    @Override
    public boolean isSelected() {
        return switchView == null ? super.isSelected() : switchView.isSelected();
    }

    /**
     * Shared by clicks and setSelected. It sets the switch, stores the value when there is a key
     * and refreshes the summary, and it calls no listener itself.
     */
    private void applyState(boolean on) {
        switchView.setSelected(on);
        if (key != null)
            PlayerPreferences.getInstance().putBoolean(key, on);
        updateSummary();
    }

    /** Re-reads the stored value into the switch; with notify the listener hears of a change. */
    public void refreshState(boolean notify) {
        if (key == null)
            return;
        // The current switch state is the default, so a missing stored value counts as no change.
        // Nothing is written back to the preferences here.
        boolean on = PlayerPreferences.getInstance().getBoolean(key, switchView.isSelected());
        if (on == switchView.isSelected())
            return;
        switchView.setSelected(on);
        updateSummary();
        if (notify && onPreferenceChangedListener != null)
            onPreferenceChangedListener.onPreferenceChanged(this, on);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
        tipsView.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
    }

    public void setTips(int resId) {
        setTips(getResources().getString(resId));
    }

    public void setSummaryOn(String summaryOn) {
        this.summaryOn = summaryOn;
        updateSummary();
    }

    private void updateSummary() {
        String text = summary;
        // Example: with summary "Off" and summaryOn "On", a shown switch that is off gives "Off".
        // With no switch shown, the row always gives "On".
        if (!TextUtils.isEmpty(summaryOn) && (!showSwitch || switchView.isSelected()))
            text = summaryOn;
        summaryView.setText(text);
        summaryView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView view, boolean on);
    }
}
