package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtils;
import util.DrawableUtil;

/**
 * Single-choice list dialog. A row tap goes to itemClickListener; the dialog stays open until the
 * caller closes it (DialogDismisser).
 */
public class ListDialog {

    private ListDialog() {
    }

    public static class ListDialogParams extends Dialog2.DialogParams {
        public List<String> items;
        /**
         * Checked row, -1 for none.
         */
        public int selectedIndex = -1;
        public int selectedIcon;
        public int selectedColor;
        public AdapterView.OnItemClickListener itemClickListener;
    }

    public static void show(Activity activity, final ListDialogParams params) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = Dialog2.createDialog(activity, params);
        LinearLayout root = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        if (params.title == null) {
            root.setPadding(0, DensityUtils.dp2px(activity, 8), 0, 0);
        }
        ListView listView = new ListView(activity);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setAdapter(new RowAdapter(activity, params));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (params.itemClickListener != null) {
                    params.itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), DensityUtils.dp2px(activity, 8));
        Dialog2.showDialog(activity, dialog, params);
    }

    private static class RowAdapter extends BaseAdapter {
        private final Activity activity;
        private final ListDialogParams params;
        private final List<String> items;

        RowAdapter(Activity activity, ListDialogParams params) {
            this.activity = activity;
            this.params = params;
            this.items = params.items == null ? new ArrayList<String>() : params.items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(activity);
                row.setMinHeight(DensityUtils.dp2px(activity, 48));
                row.setGravity(Gravity.CENTER_VERTICAL);
                int pad = DensityUtils.dp2px(activity, 24);
                row.setPadding(pad, 0, pad, 0);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 16));
                row.setBackground(DrawableUtil.createRippleDrawable(Color.TRANSPARENT, params.rippleColor));
            }
            boolean selected = position == params.selectedIndex;
            row.setText(items.get(position));
            row.setSelected(selected);
            row.setTextColor(selected ? params.selectedColor : params.titleColor);
            Drawable icon = null;
            if (selected && params.selectedIcon != 0) {
                icon = AppCompatResources.getDrawable(activity, params.selectedIcon);
                if (icon != null) {
                    icon = DrawableCompat.wrap(icon.mutate());
                    DrawableCompat.setTint(icon, params.selectedColor);
                    icon.setState(new int[]{android.R.attr.state_selected});
                }
            }
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
            return row;
        }
    }
}
