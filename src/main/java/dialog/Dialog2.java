package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import util.DensityUtils;
import util.DrawableUtil;

/**
 * Simple message or input dialog built from DialogParams.
 */
public class Dialog2 {

    private Dialog2() {
    }

    /**
     * Plain fields filled by app.config.DialogFactory (colours) and the caller (texts, listeners).
     */
    public static class DialogParams {
        public String title;
        public String message;
        public View contentView;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnDismissListener dismissListener;
        /**
         * Window soft-input mode, 0 leaves the default.
         */
        public int softInputMode;
        public float dimAmount = 0.5f;
        public Drawable background;
        public int titleColor = 0xDE000000;
        public int messageColor = 0x8A000000;
        public int buttonColor = 0xFF00A8EE;
        public int rippleColor = 0x1F000000;
        Dialog dialog;
    }

    /**
     * Buttons call their listener and do not dismiss; a button without a listener just dismisses,
     * and a null text hides the button.
     */
    public static void show(Activity activity, DialogParams params) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = createDialog(activity, params);
        LinearLayout root = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        int pad = DensityUtils.dp2px(activity, 24);

        ViewGroup body;
        if (params.contentView != null) {
            FrameLayout frame = new FrameLayout(activity);
            frame.setPadding(pad, 0, pad, 0);
            if (params.contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) params.contentView.getParent()).removeView(params.contentView);
            }
            frame.addView(params.contentView);
            body = frame;
        } else {
            ScrollView scroll = new ScrollView(activity);
            TextView messageView = new TextView(activity);
            messageView.setText(params.message);
            messageView.setTextColor(params.messageColor);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            messageView.setPadding(pad, 0, pad, 0);
            messageView.setVisibility(TextUtils.isEmpty(params.message) ? View.GONE : View.VISIBLE);
            scroll.addView(messageView);
            body = scroll;
        }
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        int buttonsPad = DensityUtils.dp2px(activity, 8);
        buttons.setPadding(buttonsPad, buttonsPad, buttonsPad, buttonsPad);
        addButton(buttons, dialog, params.negativeText, params.negativeListener, DialogInterface.BUTTON_NEGATIVE, params);
        addButton(buttons, dialog, params.positiveText, params.positiveListener, DialogInterface.BUTTON_POSITIVE, params);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        showDialog(activity, dialog, params);
    }

    private static void addButton(LinearLayout parent, final Dialog dialog, String text,
                                  final DialogInterface.OnClickListener listener, final int which, DialogParams params) {
        if (text == null) {
            return;
        }
        Context context = parent.getContext();
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(params.buttonColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(DensityUtils.dp2px(context, 64));
        int pad = DensityUtils.dp2px(context, 12);
        button.setPadding(pad, pad, pad, pad);
        button.setBackground(DrawableUtil.createRippleDrawable(Color.TRANSPARENT, params.rippleColor));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
        parent.addView(button);
    }

    /**
     * A dialog whose content is a vertical LinearLayout holding the title, when there is one.
     */
    static Dialog createDialog(Activity activity, DialogParams params) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtils.dp2px(activity, 24);
        root.setPadding(0, pad, 0, 0);
        if (params.background != null) {
            root.setBackground(params.background);
        } else {
            root.setBackgroundColor(Color.WHITE);
        }
        if (!TextUtils.isEmpty(params.title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(params.title);
            titleView.setTextColor(params.titleColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setPadding(pad, 0, pad, DensityUtils.dp2px(activity, 16));
            root.addView(titleView);
        }
        dialog.setContentView(root);
        return dialog;
    }

    static void showDialog(Activity activity, Dialog dialog, DialogParams params) {
        if (params.dismissListener != null) {
            dialog.setOnDismissListener(params.dismissListener);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(params.dimAmount);
            if (params.softInputMode != 0) {
                window.setSoftInputMode(params.softInputMode);
            }
            int width = Math.min(activity.getResources().getDisplayMetrics().widthPixels
                    - DensityUtils.dp2px(activity, 48), DensityUtils.dp2px(activity, 400));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.dialog = dialog;
        DialogDismisser.register(dialog);
        dialog.show();
    }
}
