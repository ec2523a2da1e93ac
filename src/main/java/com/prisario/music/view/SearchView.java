/*
 * Builds a single-line search field in code, with a clear button to its right that is visible only
 * while there is text. Every edit, including the clear button's, reaches the listener's
 * onQueryTextChange. The search action or an Enter key press reaches onQueryTextSubmit. There is
 * only a Context constructor, so the view cannot be inflated from a layout and is created in code.
 */
package com.prisario.music.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * A query field with a clear button, for the dark toolbar.
 */
public class SearchView extends LinearLayout {

    private final EditText editText;
    private final ImageView clearView;
    private OnQueryTextListener onQueryTextListener;

    public SearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint(R.string.c_search_hint);
        editText.setTextColor(0xFFFFFFFF);
        editText.setHintTextColor(0x80FFFFFF);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setBackground(null);
        // A zero width with weight 1 lets the field take all the space the clear button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        clearView = new ImageView(context);
        clearView.setImageResource(R.drawable.c_ic_search_clear);
        clearView.setPadding(padding, padding, padding, padding);
        clearView.setVisibility(View.GONE);
        addView(clearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the TextWatcher, so the button hides and the listener
                // receives an empty query.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The return value of onQueryTextChange is ignored here.
                clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (onQueryTextListener != null)
                    onQueryTextListener.onQueryTextChange(s.toString());
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter arrives with a key event instead of the search action. Only its
                // down event counts, so one press submits only once.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    if (onQueryTextListener != null)
                        return onQueryTextListener.onQueryTextSubmit(editText.getText().toString());
                    return true;
                }
                // Other editor actions are left to the default handling.
                return false;
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    /**
     * Gives callers the inner field, for example for focus or initial text. Setting text on it
     * also reaches the listener through the TextWatcher.
     */
    public EditText getEditText() {
        return editText;
    }

    public interface OnQueryTextListener {
        boolean onQueryTextChange(String newText);

        boolean onQueryTextSubmit(String query);
    }
}
