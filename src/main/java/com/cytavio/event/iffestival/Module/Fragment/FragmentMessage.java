/*
 * Shows a message-sending screen. onCreate reads the header text, body text and background image
 * URL from the local Realm store, using the "dStringField" argument. onCreateView then builds
 * either the message form or an offline warning, depending on connectivity at that moment. When
 * the form is built, the header area is hidden if both texts are empty; otherwise it is themed
 * with ChangeEventTheme colors and an optional Glide-loaded image. The TextWatcher and onResume
 * keep the send button's look and enabled state in step with the input through
 * changeSendBtnBackground. Sending posts the trimmed text through CallingApiREST; an HTTP 200
 * answer clears the field and shows a confirmation dialog.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentMessage extends Fragment {

    private Realm mRealm;
    /**
     * Key taken from the fragment arguments; it selects which DStringInfo rows, by their "field"
     * column, supply the header and body texts.
     */
    private String dStringField;
    /**
     * An empty string means no stored value was found; onCreateView compares against "" to hide
     * the matching views. The same holds for mBody and mBgImg.
     */
    private String mHeader = "";
    private String mBody = "";
    private String mBgImg = "";
    private EditText messageEditTxtView;
    private TextView messageSendTxtView;
    /**
     * Set once the send button has been switched to its active style for the current non-empty
     * input, so changeSendBtnBackground does not reapply the active drawable on every keystroke.
     * It is cleared when the input becomes empty and in onResume.
     */
    private boolean isTypeKeyboardNow;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing is loaded: mRealm stays null and the three texts keep their
        // empty defaults.
        if (getArguments() != null) {

            dStringField = getArguments().getString("dStringField");

            // Realm uses the named "cytavioEvent" file at schema version 2;
            // deleteRealmIfMigrationNeeded makes a schema change wipe the stored data instead of
            // migrating it.
            Realm.init(getActivity());
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name("cytavioEvent")
                    .schemaVersion(2)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(config);
            mRealm = Realm.getDefaultInstance();

            // Only the first matching row is used; with no match mHeader stays empty. The results
            // are copied into a plain ArrayList before indexing.
            RealmResults<DStringInfo> headerJsonStrings = mRealm.where(DStringInfo.class).equalTo("field", dStringField).equalTo("name", "header").findAll();
            ArrayList<DStringInfo> headerAry = new ArrayList<>(headerJsonStrings);
            if (headerAry.size() > 0) {
                mHeader = headerAry.get(0).getValue();
            }
            RealmResults<DStringInfo> bodyJsonStrings = mRealm.where(DStringInfo.class).equalTo("field", dStringField).equalTo("name", "body").findAll();
            ArrayList<DStringInfo> bodyAry = new ArrayList<>(bodyJsonStrings);
            if (bodyAry.size() > 0) {
                mBody = bodyAry.get(0).getValue();
            }
            // Unlike header and body, the background image is keyed by the fixed "resource" field,
            // so it does not depend on the fragment argument.
            RealmResults<DStringInfo> bgImgJsonStrings = mRealm.where(DStringInfo.class).equalTo("field", "resource").equalTo("name", "backgroundImg").findAll();
            ArrayList<DStringInfo> bgImgAry = new ArrayList<>(bgImgJsonStrings);
            if (bgImgAry.size() > 0) {
                mBgImg = bgImgAry.get(0).getValue();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the Realm opened in onCreate (none without arguments)
        if (mRealm != null) {
            mRealm.close();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootViewLayout;

        // Connectivity is checked only here. When offline, only the warning layout is inflated, so
        // messageEditTxtView and messageSendTxtView stay null; onResume checks for that.
        if(ContainEventsInfo.getInstance().isOnline(getContext())){
            rootViewLayout = (ViewGroup) inflater.inflate(R.layout.fragment_message, container, false);

            View headerLayoutView = rootViewLayout.findViewById(R.id.headerLayoutView);
            ImageView headerBackgroundImgView = rootViewLayout.findViewById(R.id.headerBackgroundImgView);

            // Both texts empty hides the whole header; otherwise each text view is shown only when
            // its own text is non-empty.
            if ("".equals(mHeader) && "".equals(mBody)) {
                headerLayoutView.setVisibility(View.GONE);
            } else {
                TextView headerHeadTxtView = rootViewLayout.findViewById(R.id.headerHeadTxtView);
                if (!"".equals(mHeader)) {
                    headerHeadTxtView.setText(mHeader);
                } else {
                    headerHeadTxtView.setVisibility(View.GONE);
                }
                TextView headerBodyTxtView = rootViewLayout.findViewById(R.id.headerBodyTxtView);
                if (!"".equals(mBody)) {
                    headerBodyTxtView.setText(mBody);
                } else {
                    headerBodyTxtView.setVisibility(View.GONE);
                }

                View headerFrontView = rootViewLayout.findViewById(R.id.headerFrontView);
                // measure(0, 0) measures with unspecified constraints, so getMeasuredHeight gives
                // the content height before layout. That height and the screen width size the
                // Glide request: for example, a 1080-pixel-wide screen and a 300-pixel header give
                // a 1080x300 center-cropped image.
                headerFrontView.measure(0, 0);

                if (!"".equals(mBgImg)) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    int width = size.x;
                    RequestOptions requestOpt = new RequestOptions();
                    requestOpt.override(width, headerFrontView.getMeasuredHeight());
                    requestOpt.centerCrop();
                    GlideApp.with(getActivity())
                            .setDefaultRequestOptions(requestOpt)
                            .load(mBgImg)
                            .into(headerBackgroundImgView);
                } else {
                    // Without an image URL the header takes the theme background color;
                    // Color.parseColor throws IllegalArgumentException if the theme string is not
                    // a color it can parse.
                    headerLayoutView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));
                }

                headerHeadTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
                headerBodyTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
            }

            messageEditTxtView = rootViewLayout.findViewById(R.id.messageEditTxtView);
            messageEditTxtView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The text is trimmed, so input made only of spaces counts as empty and
                    // disables the button.
                    String inputData = s.toString().trim();
                    changeSendBtnBackground(inputData);
                }
            });

            messageSendTxtView = rootViewLayout.findViewById(R.id.messageSendTxtView);
            // The button starts with the inactive drawable; changeSendBtnBackground later switches
            // the drawable and enabled state as the text changes.
            messageSendTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(getActivity(), R.drawable.long_button_selected_background));
            messageSendTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Send the typed message to the server
                    String message = messageEditTxtView.getText().toString().trim();
                    // Empty trimmed text is ignored, so no request is made for blank input.
                    if (!"".equals(message)) {
                        callSendMessageAPI(message);
                    }
                }
            });

            final View messageLayoutView = rootViewLayout.findViewById(R.id.messageLayout);
            messageLayoutView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // On touch down anywhere on the surrounding layout, focus moves from the input
                    // to the layout and the soft keyboard is hidden. Returning false lets the
                    // touch continue to other handlers.
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                        if(messageEditTxtView.isFocusable()){
                            messageEditTxtView.clearFocus();
                            messageLayoutView.requestFocus();

                            hideKeyboard();
                        }
                    }
                    return false;
                }
            });
        } else{
            rootViewLayout = (ViewGroup) inflater.inflate(R.layout.fragment_offline_warn, container, false);
        }

        return rootViewLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The input view only exists when the view was created while online
        if(ContainEventsInfo.getInstance().isOnline(getContext()) && messageEditTxtView != null) {

            // This text is not trimmed, unlike in the TextWatcher, so whitespace-only text counts
            // as non-empty here.
            String inputData = messageEditTxtView.getText().toString();
            // Clearing the flag makes changeSendBtnBackground reapply the active style when text
            // is already present on return to the screen.
            isTypeKeyboardNow = false;
            changeSendBtnBackground(inputData);
        }
    }

    /**
     * Two independent checks. Non-empty text with the flag clear switches to the active drawable,
     * enables the button and sets the flag. Empty text switches to the inactive drawable, disables
     * the button and clears the flag. Non-empty text with the flag already set changes nothing.
     * Both states use the same drawable resource, recolored by ChangeEventTheme.
     */
    private void changeSendBtnBackground(String inputData) {
        if(!"".equals(inputData) && !isTypeKeyboardNow){
            messageSendTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeActivedTabIconColor(getActivity(), R.drawable.long_button_selected_background));
            messageSendTxtView.setEnabled(true);
            isTypeKeyboardNow = true;
        }
        if("".equals(inputData)){
            messageSendTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(getActivity(), R.drawable.long_button_selected_background));
            messageSendTxtView.setEnabled(false);
            isTypeKeyboardNow = false;
        }
    }

    /**
     * Posts the text with the stored token. message is the trimmed text of the message input.
     */
    private void callSendMessageAPI(String message) {
        // The request carries the token held by ContainEventsInfo together with the message;
        // execute runs only after the callback has been attached.
        CallingApiREST callTask = new CallingApiREST<>(getActivity());

        Call call = CallingApiREST.getRestAPILogService().sendMessage( ContainEventsInfo.getInstance().getToken(getActivity()), message);
        callTask.setCallAPI(call);
        callTask.setOnCallApiRestResultListener(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // the user left the screen before the answer came
                if (getActivity() == null) return;
                // Only HTTP 200 counts as success; any other code shows the server-connection
                // alert and leaves the typed text in place.
                if (response.code() == 200) {

                    // Clearing the input and calling changeSendBtnBackground("") returns the
                    // button to its disabled, inactive state.
                    messageEditTxtView.setText("");
                    changeSendBtnBackground("");
                    // The confirmation dialog is skipped when the activity is finishing.
                    if(!getActivity().isFinishing()) {
                        DialogContainAlert alertDialog = new DialogContainAlert(getActivity());
                        alertDialog.setContents(getActivity().getResources().getString(R.string.upload_success));
                        alertDialog.setCancelText(getActivity().getResources().getString(R.string.confirm));
                        alertDialog.show();
                    }
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
                }
                // The loading dialog is dismissed after either branch has been handled.
                callTask.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // the user left the screen before the answer came
                if (getActivity() == null) return;
                callTask.dismissLoadingDialog();
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });

        callTask.execute();
    }

    public void hideKeyboard() {
        // Hides the soft keyboard of whichever view currently has focus; with no focused view
        // nothing is done.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getActivity().getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null : getActivity().getCurrentFocus().getWindowToken(), 0);
    }


}
