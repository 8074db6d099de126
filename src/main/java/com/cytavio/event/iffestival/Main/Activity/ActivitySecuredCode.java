/*
 * Collects a six-character code, mirrors each typed character into six circle views, and enables
 * the confirm button once all six are filled. Confirm, or the keyboard's send action, uppercases
 * the code and sends it with the stored token to the REST service. The dialog shown depends on the
 * HTTP status. On success its confirm marks the current event as secured, returns RESULT_OK and
 * closes. The return link opens ActivityFindEvent first only when the launching intent set
 * isIntroPath.
 */
package com.cytavio.event.iffestival.Main.Activity;

import android.app.Activity;
import android.content.Context;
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

import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySecuredCode extends Activity {

    private EditText securedCodeEditText;
    private ArrayList<TextView> securedCodeCircleList;

    /**
     * Read once from the launching intent in onCreate; it decides whether leaving this screen
     * opens the event search or just returns to the caller.
     */
    private boolean isIntroPath = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the platform refuses a fixed orientation with IllegalStateException, the exception is
        // swallowed so the screen still opens, just without the portrait lock.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e){

        }

        setContentView(R.layout.activity_secured_code);

        securedCodeEditText = findViewById(R.id.securedCodeEditText);
        isIntroPath = getIntent().getBooleanExtra("isIntroPath", false);

        findViewById(R.id.returnEventTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the intro path nothing sits behind this screen to return to, so the event
                // search is started before finishing.
                if(isIntroPath) {
                    startActivity(new Intent(ActivitySecuredCode.this, ActivityFindEvent.class));
                }
                finish();
            }
        });

        final TextView securedCodeCircle1 = findViewById(R.id.securedCodeCircle1);
        final TextView securedCodeCircle2 = findViewById(R.id.securedCodeCircle2);
        final TextView securedCodeCircle3 = findViewById(R.id.securedCodeCircle3);
        final TextView securedCodeCircle4 = findViewById(R.id.securedCodeCircle4);
        final TextView securedCodeCircle5 = findViewById(R.id.securedCodeCircle5);
        final TextView securedCodeCircle6 = findViewById(R.id.securedCodeCircle6);

        final View securedCodeConfirmTxtView = findViewById(R.id.securedCodeConfirmTxtView);
        securedCodeConfirmTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard's send action calls performClick directly rather than going through
                // the button's enabled state, so the length is checked again here; a
                // five-character entry sends nothing.
                if(securedCodeEditText.getText().toString().length() == 6) {
                    callSecuredCodeConfirmAPI(securedCodeEditText.getText().toString());
                }
            }
        });
        // List order matches the on-screen order, so the character at index i is shown in the
        // circle at index i.
        securedCodeCircleList = new ArrayList<>();

        securedCodeCircleList.add(securedCodeCircle1);
        securedCodeCircleList.add(securedCodeCircle2);
        securedCodeCircleList.add(securedCodeCircle3);
        securedCodeCircleList.add(securedCodeCircle4);
        securedCodeCircleList.add(securedCodeCircle5);
        securedCodeCircleList.add(securedCodeCircle6);

        securedCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uppercased only for display; the EditText keeps whatever case was typed, and the
                // API call uppercases the code separately.
                String strCode = s.toString().toUpperCase();
                int integerLength = strCode.length();

                // An empty field blanks all six circles; the confirm button's state is not touched
                // in this branch.
                if(integerLength == 0) {
                    for (TextView view:securedCodeCircleList) {
                        view.setText("");
                    }
                } else {
                    // Text longer than six characters skips every update, so the circles and the
                    // button keep their previous state.
                    if(integerLength <= securedCodeCircleList.size()) {
                        // Each call writes every character, so a paste fills all its circles. For
                        // length 3 it puts strCode.charAt(0) to charAt(2) into circles 1 to 3 and
                        // blanks circles 4 to 6, so a deletion clears the trailing slot.
                        for (int index = 0; index < integerLength; index ++) {
                            securedCodeCircleList.get(index).setText(String.valueOf(strCode.charAt(index)));
                        }
                        for (int index = integerLength;index < securedCodeCircleList.size();index ++ ) {
                            securedCodeCircleList.get(index).setText("");
                        }

                        // Six characters switch the button to the active background and enable it;
                        // for example, deleting one character (length 5) switches it back to
                        // inactive and disabled.
                        if(integerLength == securedCodeCircleList.size()) {
                            securedCodeConfirmTxtView.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_button_active_background));
                            securedCodeConfirmTxtView.setEnabled(true);
                        } else {
                            securedCodeConfirmTxtView.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_button_inactive_background));
                            securedCodeConfirmTxtView.setEnabled(false);
                        }
                    }
                }
            }
        });

        securedCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is handled and consumed; returning false for any other
                // action leaves it to the default editor handling.
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    securedCodeConfirmTxtView.performClick();

                    return true;
                } else {
                    return false;
                }
            }
        });


        findViewById(R.id.securedCodeLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A press anywhere on the layout clears focus from the field, requests it back and
                // hides the keyboard. Returning false lets the touch carry on to other handlers.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (securedCodeEditText.isFocusable()) {
                        securedCodeEditText.clearFocus();
                        securedCodeEditText.requestFocus();
                        hideKeyboard();
                    }
                }
                return false;
            }
        });

        findViewById(R.id.inputSecuredCodeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the cursor to the end makes the next typed character fill the next empty
                // circle instead of landing mid-code.
                securedCodeEditText.setSelection(securedCodeEditText.getText().length());
                securedCodeEditText.requestFocus();
                showKeyboard(securedCodeEditText);
            }
        });
    }

    /**
     * The code is uppercased again before sending, so the server gets the same case as the circles
     * show.
     */
    private void callSecuredCodeConfirmAPI(String code) {
        CallingApiREST rest = new CallingApiREST<>(this);
        // No loading dialog is used here, so the callbacks have none to dismiss.
        rest.setNotUseLoadingDialog();
        rest.setCallAPI(CallingApiREST.getRestAPILogService().confirmSecuredCode(code.toUpperCase(), ContainEventsInfo.getInstance().getToken(ActivitySecuredCode.this)));
        rest.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                int resultCode = response.code();
                // Status 200 means accepted and 403 shows the already-used message. Any other
                // status, for example 400 or 500, shows the wrong-code message, while a transport
                // failure goes to onFailure instead.
                if(resultCode == 200) {
                    // Only the success path checks isFinishing, so no dialog is attached to a
                    // closing activity when the reply arrives late.
                    if(!isFinishing()) {
                        DialogContainAlert popup = ContainEventsInfo.getInstance().showContainAlertDialog(ActivitySecuredCode.this, getResources().getString(R.string.secured_code_success));
                        // showContainAlertDialog can return null, in which case nothing is shown
                        // and the activity stays open.
                        if(popup != null) {
                            popup.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                                @Override
                                public void onClickConfirm() {
                                    // The success flag is stored against the event ID currently
                                    // held by ContainEventsInfo before the result is returned, so
                                    // the caller sees it once this screen closes.
                                    ContainEventsInfo.getInstance().setSecuredSuccess(ActivitySecuredCode.this, ContainEventsInfo.getInstance().getEventID(ActivitySecuredCode.this), true);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            popup.show();
                        }
                    }
                } else if (resultCode == 403) {
                    DialogContainAlert popup = ContainEventsInfo.getInstance().showContainAlertDialog(ActivitySecuredCode.this, getResources().getString(R.string.secured_code_already));
                    if(popup != null) {
                        popup.show();
                    }
                } else {
                    DialogContainAlert popup = ContainEventsInfo.getInstance().showContainAlertDialog(ActivitySecuredCode.this, getResources().getString(R.string.secured_code_wrong));
                    if(popup != null) {
                        popup.show();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                DialogContainAlert popup = ContainEventsInfo.getInstance().showContainAlertDialog(ActivitySecuredCode.this, getResources().getString(R.string.alert_server_connect));
                if(popup != null) {
                    popup.show();
                }
            }
        });
        rest.execute();
    }

    public void hideKeyboard() {
        // Hiding needs the focused view's window token; with no focused view the call is skipped
        // and nothing happens.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    private void showKeyboard(EditText editText) {
        // SHOW_IMPLICIT asks for the keyboard as a non-forced request, so the system may decline
        // to show it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
