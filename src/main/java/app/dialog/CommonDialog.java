/*
 * Runs a themed confirmation dialog whose behaviour comes from a DialogController picked by an int
 * mode. The factories put the mode in the arguments, and createWithData stores the payload through
 * PreferenceUtil under a fixed key. onCreateView reads that payload back, builds the controller
 * and attaches it to the dialog, or dismisses if no controller results. OK goes to the
 * controller's onConfirm, cancel dismisses, and the hidden-by-default extra layout toggles the
 * delete icon's selected state, which the controller can read through getDeleteIcon.
 * onSaveInstanceState writes the payload back under the same key so a recreated dialog finds it
 * again.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.presenter.DialogArgsBuilder;
import app.presenter.DialogController;
import theme.ThemeConfig;
import app.ui2.ThemedActivityDialog;
import util.ColorStates;
import util.PreferenceUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * 通用dialog；由Presenter类处理业务
 */
public class CommonDialog extends ThemedActivityDialog implements View.OnClickListener {

    private View rootView;
    private TextView titleView;
    private TextView messageView;
    private View extraLayout;
    private AppCompatImageView deleteIcon;
    private TextView okButton;
    private DialogController presenter;
    private DialogArgsBuilder dialogData;

    /**
     * Only the mode travels in the Bundle, but onCreateView still reads the shared key, so it
     * picks up whatever payload is currently stored there.
     */
    public static CommonDialog createWithMode(int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The payload is not put in the Bundle but stored through PreferenceUtil under the shared key;
     * with null data, any earlier value under that key stays and is what onCreateView reads.
     */
    public static CommonDialog createWithData(int mode, DialogArgsBuilder data) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        if (data != null) {
            PreferenceUtil.put("BaseDialogBinding_DATA", data);
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public Activity getHostActivity() {
        return activity;
    }

    /**
     * Its selected state is the only record of the extra-layout choice; onClick flips it and
     * nothing else resets it.
     */
    public AppCompatImageView getDeleteIcon() {
        return deleteIcon;
    }

    /**
     * These setters touch views assigned in onCreateView, so they can only be used after the view
     * exists; before that the fields are null.
     */
    public void setMessage(int messageId) {
        setMessage(activity.getString(messageId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setOkText(int okText) {
        setOkText(activity.getString(okText));
    }

    public void setOkText(String okText) {
        okButton.setText(okText);
    }

    //显示与不显示 "deleteSource"的体验层
    public void setExtraLayoutVisible(boolean visible) {
        // Visibility alone controls whether the choice is offered; the icon's selected state is
        // not cleared when the layout is hidden.
        extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(int titleId) {
        setTitle(activity.getString(titleId));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object key, View view) {
        // Returning true marks the key as handled here; unknown keys fall through to the parent
        // theme logic.
        if ("dialogMessage".equals(key)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getContentColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getContentColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(key)) {
            if (view instanceof ImageView) {
                // The tint is a state list built from the content and theme colours, so toggling
                // the icon's selected state can change its colour without re-theming.
                ImageViewCompat.setImageTintList((ImageView) view, ColorStates.createSelected(theme.getContentColor(), theme.getThemeColor()));
            }
            return true;
        }
        return super.applyThemeToView(theme, key, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            presenter.onConfirm(this);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_commen_extra_layout) {
            // Tapping anywhere on the extra layout, not just the icon, flips the selection.
            deleteIcon.setSelected(!deleteIcon.isSelected());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from the dialog window
        // rather than the container.
        rootView = inflater.inflate(R.layout.dialog_common, null);
        titleView = rootView.findViewById(R.id.dialog_title);
        messageView = rootView.findViewById(R.id.dialog_message);
        //体验层
        extraLayout = rootView.findViewById(R.id.dialog_commen_extra_layout);
        deleteIcon = rootView.findViewById(R.id.dialog_commen_delete_select);
        extraLayout.setVisibility(View.GONE);//默认隐藏掉“deleteSource”选择框
        extraLayout.setOnClickListener(this);

        okButton = rootView.findViewById(R.id.dialog_button_ok);
        okButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle args = getArguments();
        if (args != null) {
            int mode = args.getInt("mode");
            // The payload may be null, for example when only createWithMode was used and nothing
            // is stored; the controller is built from the mode plus whatever is found.
            dialogData = (DialogArgsBuilder) PreferenceUtil.get("BaseDialogBinding_DATA", true);
            presenter = DialogController.create(mode, dialogData);
        }
        // presenter stays null when there are no arguments or create yields none; the dialog then
        // dismisses itself instead of showing inert buttons.
        if (presenter != null) {
            presenter.attach(this);
        } else {
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Matches the attach in onCreateView; the null check covers the case where no controller
        // was created.
        if (presenter != null) {
            presenter.detach(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Re-storing the payload lets onCreateView of a recreated instance rebuild the same
        // controller from the shared key.
        if (dialogData != null) {
            PreferenceUtil.put("BaseDialogBinding_DATA", dialogData);
        }
    }

}
