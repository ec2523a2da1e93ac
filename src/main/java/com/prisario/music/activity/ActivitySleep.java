/*
 * Sleep-timer settings screen with rows for off, 10, 20, 30, 60 and 90 minutes, and a custom
 * minute count typed into a text field. selectedMinutes and the check icons hold the current
 * choice, and timerChosen records whether the user changed it, so leaving without a change keeps
 * the running timer. The timer is started only when the screen is left by back, through
 * commitSleepTimer. The after-timer action and the "after play" toggle are saved to
 * PlayerPreferences at once. As a SleepTimerManager listener, the screen resets to "off" when the
 * timer goes idle, from initView until onDestroy.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import util.EditTextUtils;
import utils.StatusBarUtil;
import util.ToastUtil;

import dialog.DialogDismisser;
import dialog.ListDialog;

import player.PlayerManager;
import player.SleepTimerManager;

import callback.SleepTimerCallback;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import app.config.DialogFactory;
import app.config.PlayerPreferences;

public class ActivitySleep extends BaseActivity implements View.OnClickListener, TextWatcher, SleepTimerManager.SleepStateListener {
    /**
     * 0 or less maps to the close row; 10, 20, 30, 60 and 90 map to their rows; any other value,
     * such as 45, maps to the custom row.
     */
    private int selectedMinutes;
    // Set before a change that notifies listeners, so the resulting callback is ignored
    private boolean skipNextTimerEvent;
    /**
     * False means back closes the screen without starting a timer.
     */
    private boolean timerChosen;
    private ImageView closeCheck;
    private ImageView check10;
    private ImageView check20;
    private ImageView check30;
    private ImageView check60;
    private ImageView check90;
    private ImageView customCheck;
    private EditText customEdit;
    private SelectBox operationSelect;
    private TextView operationText;


    private void clearSelection() {
        closeCheck.setSelected(false);
        check10.setSelected(false);
        check20.setSelected(false);
        check30.setSelected(false);
        check60.setSelected(false);
        check90.setSelected(false);
        customCheck.setSelected(false);
    }


    /**
     * With the custom row selected, the typed text replaces selectedMinutes: "45" gives 45
     * minutes, while empty or non-numeric text parses to 0, shows an error toast and keeps the
     * screen open. The close row passes 0 minutes to startTimer.
     */
    private void commitSleepTimer() {
        if (this.timerChosen) {
            int minutes = this.selectedMinutes;
            if (this.customCheck.isSelected()) {
                try {
                    minutes = Integer.parseInt(this.customEdit.getText().toString());
                } catch (Exception ignored) {
                    minutes = 0;
                }
                if (minutes == 0) {
                    ToastUtil.show(this, R.string.input_error);
                    return;
                }
            }
            SleepTimerManager.getInstance().startTimer(this, minutes, TimeUnit.MINUTES, new SleepTimerCallback());
        }
        // onBackPressed never calls super, so leaving by back depends on this call.
        AndroidUtil.end(this);
    }

    /**
     * Clears every check first so exactly one row ends up selected.
     */
    private void updateSelection() {
        clearSelection();

        View currentView;

        if (this.selectedMinutes <= 0) {
            currentView = this.closeCheck;
        } else if (this.selectedMinutes == 10) {
            currentView = this.check10;
        } else if (this.selectedMinutes == 20) {
            currentView = this.check20;
        } else if (this.selectedMinutes == 30) {
            currentView = this.check30;
        } else if (this.selectedMinutes == 60) {
            currentView = this.check60;
        } else if (this.selectedMinutes == 90) {
            currentView = this.check90;
        } else {
            currentView = this.customCheck;
        }

        currentView.setSelected(true);
    }

    private void updateOperationText() {
        // Preference 0 shows "stop playing" and any other value "exit player", matching dialog
        // positions 0 and 1 in showOperationDialog.
        operationText.setText(PlayerPreferences.getInstance().getAfterTimerOperation() == 0 ? R.string.sleep_stop_playing : R.string.sleep_exit_player);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    private void selectCustom() {
        clearSelection();
        customCheck.setSelected(true);
    }

    private void showOperationDialog() {
        List<String> items = new ArrayList<>(2);
        items.add(getString(R.string.sleep_stop_playing));
        items.add(getString(R.string.sleep_exit_player));
        ListDialog.ListDialogParams params = DialogFactory.createListDialogParams(this);
        params.items = items;
        // The stored preference is used directly as the list index, so it must stay 0 or 1.
        params.selectedIndex = PlayerPreferences.getInstance().getAfterTimerOperation();
        params.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDismisser.dismiss();
                PlayerPreferences.getInstance().setAfterTimerOperation(position);
                updateOperationText();
                // The flag is set before notifyListeners so the echo reaching onSleepStateChanged
                // does not reset the user's selection.
                skipNextTimerEvent = true;
                SleepTimerManager.getInstance().notifyListeners();
            }
        };
        ListDialog.show(this, params);
    }

    @Override
    public void onSleepStateChanged(int state, long millis) {
        if (skipNextTimerEvent) {
            skipNextTimerEvent = false;
            return;
        }

        // States other than idle leave the screen as it is.
        if (state == SleepTimerManager.STATE_IDLE) {
            selectedMinutes = 0;
            // setText runs first because it fires onTextChanged, which selects the custom row and
            // sets timerChosen; the two lines after undo both.
            customEdit.setText(String.valueOf(15));
            timerChosen = false;
            updateSelection();
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // Starts from the running timer's duration, so reopening shows the current setting.
        selectedMinutes = SleepTimerManager.getInstance().getDurationMinutes();

        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));

        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.sleep_timer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySleep.this.onBackPressed();
            }
        });

        View item = findViewById(R.id.sleep_item_close);
        closeCheck = item.findViewById(R.id.sleep_item_close_check);
        item.setOnClickListener(this);

        item = findViewById(R.id.sleep_item_10);
        check10 = item.findViewById(R.id.sleep_item_10_check);
        item.setOnClickListener(this);

        item = findViewById(R.id.sleep_item_20);
        check20 = item.findViewById(R.id.sleep_item_20_check);
        item.setOnClickListener(this);

        item = findViewById(R.id.sleep_item_30);
        check30 = item.findViewById(R.id.sleep_item_30_check);
        item.setOnClickListener(this);

        item = findViewById(R.id.sleep_item_60);
        check60 = item.findViewById(R.id.sleep_item_60_check);
        item.setOnClickListener(this);

        item = findViewById(R.id.sleep_item_90);
        check90 = item.findViewById(R.id.sleep_item_90_check);
        item.setOnClickListener(this);

        item = findViewById(R.id.sleep_item_custom);
        customCheck = item.findViewById(R.id.sleep_item_custom_check);
        customEdit = item.findViewById(R.id.sleep_item_custom_edit);
        item.setOnClickListener(this);

        updateSelection();
        // Prefills the field only for a non-preset duration such as 45; done before the text
        // listener is added so this setText does not mark the timer as chosen.
        if (this.customCheck.isSelected()) {
            this.customEdit.setText(String.valueOf(this.selectedMinutes));
        }
        this.customEdit.addTextChangedListener(this);
        // Four characters cap typed input at 9999.
        EditTextUtils.setMaxLength(this.customEdit, 4);

        findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        operationText = findViewById(R.id.sleep_item_operation_text);
        operationSelect = findViewById(R.id.sleep_item_operation_select);
        operationSelect.setOnClickListener(this);

        updateOperationText();
        operationSelect.setSelected(PlayerPreferences.getInstance().isTimerAfterPlay());

        // Paired with removeListener in onDestroy.
        SleepTimerManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    public void onBackPressed() {
        commitSleepTimer();
    }

    @Override
    public void onClick(View view) {
        int minutes = 0;
        // Preset rows fall through to set selectedMinutes; custom, the operation rows and the
        // toggle return early without changing it.
        switch (view.getId()) {
            case R.id.sleep_item_10:
                this.timerChosen = true;
                minutes = 10;
                break;
            case R.id.sleep_item_20:
                this.timerChosen = true;
                minutes = 20;
                break;
            case R.id.sleep_item_30:
                this.timerChosen = true;
                minutes = 30;
                break;
            case R.id.sleep_item_60:
                this.timerChosen = true;
                minutes = 60;
                break;
            case R.id.sleep_item_90:
                this.timerChosen = true;
                minutes = 90;
                break;
            case R.id.sleep_item_custom:
                this.timerChosen = true;
                // selectedMinutes is left unchanged because commitSleepTimer reads the typed text
                // whenever the custom row is checked.
                selectCustom();
                return;
            case R.id.sleep_item_operation_1:
                showOperationDialog();
                return;
            case R.id.sleep_item_close:
                // The close row keeps minutes at 0, so updateSelection checks it and
                // commitSleepTimer passes 0 to the manager.
                this.timerChosen = true;
                break;
            case R.id.sleep_item_operation_select:
            case R.id.sleep_item_operation_2:
                // The toggle is saved immediately and does not set timerChosen; turning it off
                // also cancels any pending sleep in PlayerManager.
                boolean isSelect = !this.operationSelect.isSelected();
                this.operationSelect.setSelected(isSelect);
                PlayerPreferences.getInstance().setTimerAfterPlay(isSelect);
                if (!isSelect) {
                    PlayerManager.getInstance().cancelPendingSleep();
                }
                return;
            default:
                return;
        }

        this.selectedMinutes = minutes;
        updateSelection();
    }

    @Override
    protected void onDestroy() {
        SleepTimerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit to the field, including programmatic setText, selects the custom row and marks
        // a timer as chosen.
        selectCustom();
        if (!timerChosen) {
            timerChosen = true;
        }
    }
}
