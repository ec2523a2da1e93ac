/*
 * Lists sound-effect groups, built-in ones from EffectGroupFactory followed by the user's saved
 * ones from EffectManager, and applies the tapped one through EqualizerManager.
 * loadDataInBackground builds the combined list and onDataLoaded replaces the groups field with
 * it, which GroupAdapter then renders row by row. The activity registers on EventBus after the
 * first load and unregisters in onDestroy. An EffectGroupEvent either reloads everything or only
 * re-binds rows, so the check marks follow the manager's enabled state and current group id. A
 * group counts as user-saved when its id is positive, and only those rows react to a long press.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.EffectGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.config.ToolbarUtil;
import app.dialog.EffectGroupEditDialog;
import app.equalizer.EffectGroupFactory;
import app.equalizer.EffectGroupHelper;
import app.equalizer.EqualizerManager;

import data.EffectManager;

import event.EffectGroupEvent;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import utils.StatusBarUtil;

/**
 * Sound-effect presets: the built-in groups plus the user's saved ones, the current one checked.
 * A long press on a user group opens its edit/rename/delete dialog; the menu saves the current
 * effects as a new user group.
 */
public class ActivityEffectGroup extends BMusicActivity {
    /**
     * Built-in groups first, then user groups. The list is replaced wholesale on each load and
     * read by GroupAdapter by position.
     */
    private final List<EffectGroup> groups = new ArrayList<>();
    private GroupAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_g1_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.effect_group_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Only the equalizer item is shown as an action. The listener tells the two items apart by
        // identity with saveItem, so any other item, including this one, opens the equalizer
        // screen.
        MenuItem eqItem = toolbar.getMenu().add(R.string.equalizer);
        eqItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem saveItem = toolbar.getMenu().add(R.string.effect_group_save);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item == saveItem) {
                // A snapshot of the current effect state is passed to the rename dialog, so the
                // user names it before it is stored.
                EffectGroupHelper.showRenameDialog(this, EqualizerManager.getInstance().createEffectGroup());
                return true;
            }
            // A null group gives ActivityEqualizer its plain title, and its onPause then writes
            // nothing back.
            ActivityEqualizer.open(this, null);
            return true;
        });
        ToolbarUtil.setupToolbar(toolbar);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);
        loadData();
        // Registration is needed for onEffectGroupChanged; onDestroy checks isRegistered so
        // unregister is only called for a registered subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        // A change to the whole set of groups needs a fresh load. An enabled toggle only changes
        // which row is checked, so re-binding the existing list is enough.
        if (event.isAllChanged()) {
            loadData();
        } else if (event.isEnabledChanged()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        // The result is copied into a new list, so appending user groups never modifies the list
        // createAll returns.
        List<EffectGroup> list = new ArrayList<>(EffectGroupFactory.createAll(this));
        list.addAll(EffectManager.getInstance().getEffectGroups());
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        groups.clear();
        groups.addAll((List<EffectGroup>) result);
        adapter.notifyDataSetChanged();
    }

    /**
     * Prefers the stored name and falls back to the title resource. An empty string is returned
     * when titleRes is 0, so a group with neither shows a blank title.
     */
    private String titleOf(EffectGroup group) {
        if (!TextUtils.isEmpty(group.getName())) {
            return group.getName();
        }
        return group.getTitleRes() != 0 ? getString(group.getTitleRes()) : "";
    }

    private void onGroupClick(EffectGroup group) {
        // Picking a group always turns effects on, so in bind the tapped row becomes the checked
        // one. notifyDataSetChanged re-binds every row because the previously checked row must
        // clear too.
        EqualizerManager.getInstance().setEffectGroup(group, true);
        EqualizerManager.getInstance().setEnabled(true, true);
        adapter.notifyDataSetChanged();
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupHolder> {
        @Override
        public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_g1_row, parent, false));
        }

        @Override
        public void onBindViewHolder(GroupHolder holder, int position) {
            holder.bind(groups.get(position));
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }

    private class GroupHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;
        private final CheckBox check;
        /**
         * Reassigned on every bind. The listeners set once in the constructor read this field, so
         * a recycled row acts on the group it currently shows.
         */
        private EffectGroup group;

        GroupHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.g1_row_title);
            subtitle = itemView.findViewById(R.id.g1_row_subtitle);
            check = itemView.findViewById(R.id.g1_row_check);
            check.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(v -> onGroupClick(group));
            itemView.setOnLongClickListener(v -> {
                // Only positive ids are user groups. Returning false for built-in ones leaves the
                // long press unconsumed.
                if (group.getId() > 0) {
                    EffectGroupEditDialog.createWithGroup(group).show(getSupportFragmentManager(), null);
                    return true;
                }
                return false;
            });
        }

        void bind(EffectGroup g) {
            group = g;
            title.setText(titleOf(g));
            subtitle.setText(g.getId() > 0 ? R.string.effect_group_user : R.string.effect_group_builtin);
            EqualizerManager manager = EqualizerManager.getInstance();
            // A row is checked only when effects are enabled and the manager's current id matches,
            // so with effects off no row is checked.
            check.setChecked(manager.isEnabled() && manager.getEffectGroupId() == g.getId());
        }
    }
}
