/*
 * Collects an access code and returns it to the caller, unchanged, under the "eventCode" extra
 * with RESULT_OK. The confirm button is disabled with the inactive background while the field is
 * empty, and enabled with the active background otherwise. isTypeKeyboardNow records which state
 * was last applied, so the background changes only when the field goes from empty to non-empty or
 * back. The send key and the confirm button share one path, and the back button closes the screen
 * without a result.
 */
package com.cytavio.event.iffestival.Main.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;

/**
 * Lets the user enter an event access code and returns it to the caller.
 */
public class ActivityInputCode extends Activity {

    private EditText inputCodeEditText;
    private View inputCodeConfirmTxtView;

    /**
     * True while the confirm button is in its enabled state; afterTextChanged and
     * changeSendBtnBackground both read and set it.
     */
    private boolean isTypeKeyboardNow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);

        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException ex) {
            // Orientation could not be set; keep the current one.
        }

        isTypeKeyboardNow = false;

        View backBtnImgView = findViewById(R.id.backBtnImgView);
        backBtnImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes without setResult, so the caller receives RESULT_CANCELED and skips its
                // code lookup.
                finish();
            }
        });

        this.inputCodeConfirmTxtView = findViewById(R.id.inputCodeConfirmTxtView);
        inputCodeConfirmTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is returned as typed, and ActivityFindEvent upper-cases it before
                // comparing.
                String inputString = inputCodeEditText.getText().toString();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("eventCode", inputString);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        this.inputCodeEditText = findViewById(R.id.inputCodeEditText);
        inputCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The send key reuses the confirm button's handler, so both return the code the
                // same way.
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    inputCodeConfirmTxtView.performClick();

                    return true;
                }
                return false;
            }
        });
        inputCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Typing "A" enables the button and sets the flag, so typing "B" next changes
                // nothing. Deleting all text disables the button and clears the flag.
                String inputNow = s.toString();
                if (!"".equals(inputNow) && !isTypeKeyboardNow) {
                    inputCodeConfirmTxtView.setBackgroundResource(R.drawable.long_button_active_background);
                    inputCodeConfirmTxtView.setEnabled(true);

                    isTypeKeyboardNow = true;
                }
                if ("".equals(inputNow)) {
                    inputCodeConfirmTxtView.setBackgroundResource(R.drawable.long_button_inactive_background);
                    inputCodeConfirmTxtView.setEnabled(false);

                    isTypeKeyboardNow = false;
                }
            }
        });

        final View inputCodeLayout = findViewById(R.id.inputCodeLayout);
        // A tap on the background clears focus and hides the keyboard, and returning false leaves
        // the touch unconsumed.
        inputCodeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (inputCodeEditText.isFocusable()) {
                        inputCodeEditText.clearFocus();

                        inputCodeLayout.requestFocus();
                        hideKeyboard();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared first so that changeSendBtnBackground reapplies the state for
        // whatever text the field holds on return. Restored text, for example, gets the active
        // background again.
        String inputNow = inputCodeEditText.getText().toString();
        this.isTypeKeyboardNow = false;
        changeSendBtnBackground(inputNow);
    }

    /**
     * Applies the same rule as afterTextChanged, for a given text.
     */
    private void changeSendBtnBackground(String inputNow) {

        if (!"".equals(inputNow) && !isTypeKeyboardNow) {
            inputCodeConfirmTxtView.setBackgroundResource(R.drawable.long_button_active_background);
            inputCodeConfirmTxtView.setEnabled(true);

            isTypeKeyboardNow = true;
        }
        if ("".equals(inputNow)) {
            inputCodeConfirmTxtView.setBackgroundResource(R.drawable.long_button_inactive_background);
            inputCodeConfirmTxtView.setEnabled(false);

            isTypeKeyboardNow = false;
        }
    }

    /**
     * Hides the keyboard only when a view has focus, since the window token comes from that view.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
