/*
 * Lists saved backups and restores the one the user taps. onCreateContentView builds the list and
 * calls showLoading. loadData fetches BackupUtil.listBackups() and onDataLoaded turns that result
 * into dated labels. A tap closes the list, shows a wait dialog and runs the restore through
 * BackgroundTasks. On success the restore hands the player the restored musics, and the outcome is
 * toasted either way.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ui2.ThemedMusicDialog;


import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dialog.DialogDismisser;
import app.theme.ThemeManager;
import loading.WaitDialogs;
import app.backup.BackupUtil;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import player.PlayerManager;
import data.BackgroundTasks;
import data.EffectManager;
import app.locale.LocaleUtil;
import util.ScreenUtils;
import util.ToastUtil;

public class RecoveryListDialog extends ThemedMusicDialog implements AdapterView.OnItemClickListener{
    private ArrayAdapter<String> adapter;
    /**
     * backupFiles and backupNames are parallel, so index i in each describes the same backup and a
     * list position picks its file directly. backupNames is also the list the adapter holds, so
     * editing it and calling notifyDataSetChanged refreshes the rows.
     */
    private final List<File> backupFiles = new ArrayList<>();
    private final List<String> backupNames = new ArrayList<>();
    private TextView emptyView;

    /**
     * On success PlayerManager receives EffectManager's musics and is told its data changed.
     * DialogDismisser.dismiss() and a succeed or failed toast run on both outcomes.
     */
    private void restoreBackup(File file) {
        boolean success = BackupUtil.restore(this.activity, file);
        if (success) {
            PlayerManager.getInstance().applyRestored(EffectManager.getInstance().getMusics(-1));
            PlayerManager.getInstance().notifyDataChanged();
        }
        DialogDismisser.dismiss();
        ToastUtil.show(this.activity, success ? R.string.list_recovery_succeed :R.string.list_recovery_failed);
    }

    public static RecoveryListDialog newInstance() {
        return new RecoveryListDialog();
    }

    @Override
    protected int getDialogHeight(Configuration configuration) {
        // Landscape uses 60% of the screen height and portrait 45% of the window height, truncated
        // to int; a 2000 px window in portrait gives 900.
        float height;
        if (ScreenUtils.isLandscape(configuration)) {
            height = 0.6F * ScreenUtils.getScreenHeight(this.activity);
        } else {
            height = 0.45F * ScreenUtils.getWindowHeight(this.activity);
        }
        return (int) height;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recovery_list, container, false);
        this.emptyView = view.findViewById(R.id.music_add_empty);
        ListView listView = view.findViewById(R.id.music_add_listview);
        listView.setEmptyView(this.emptyView);
        listView.setOnItemClickListener(this);
        this.adapter = new ArrayAdapter<String>(this.activity, R.layout.dialog_recovery_list_item, R.id.item_text, this.backupNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                // Every row, recycled ones included, is registered with ThemeManager so the theme
                // is applied to it.
                ThemeManager.getInstance().register(itemView, RecoveryListDialog.this);
                return itemView;
            }
        };
        listView.setAdapter(this.adapter);
        showLoading();
        return view;
    }

    @Override
    protected void showLoading() {
        // The empty view shows the loading text until onDataLoaded replaces it with the empty-list
        // message.
        this.emptyView.setText(R.string.common_loading);
        super.showLoading();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // The file is taken into a local before the background lambda runs, so the restore uses
        // the backup that was tapped.
        File file = this.backupFiles.get(position);
        WaitDialogs.show(this.activity, this.activity.getString(R.string.list_recovering));
        BackgroundTasks.execute(() -> RecoveryListDialog.this.restoreBackup(file));
    }

    @Override
    protected Object loadData(Object tag) {
        return BackupUtil.listBackups();
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        // adapter is null when no content view was built, and the result is then dropped. Each
        // label is the list_backup string plus " - " plus the file's last-modified time, formatted
        // with the time_format pattern in the app locale.
        if (this.adapter != null) {
            List<File> list = (List) result;
            this.backupFiles.clear();
            this.backupFiles.addAll(list);
            this.backupNames.clear();
            String prefix = this.activity.getString(R.string.list_backup) + " - ";
            String timeFormatStr = this.activity.getString(R.string.time_format);
            DateFormat dateFormat = new SimpleDateFormat(timeFormatStr, LocaleUtil.getLocale());
            for (File file : list) {
                String label = prefix + dateFormat.format(new Date(file.lastModified()));
                this.backupNames.add(label);
            }
            this.adapter.notifyDataSetChanged();
            this.emptyView.setText(R.string.list_backup_empty);
        }
    }
}
