/*
 * Shows a portrait screen where the user picks an event, either by searching public event titles
 * or by entering an access code for a private event. On creation it wires the views, starts in the
 * collapsed mode and fetches the event list with the stored token. A 200 response sorts events by
 * descending order and splits them into publicEventList and privateEventList, which the name
 * filter and the code lookup later read. Picking an event stores its ID in ContainEventsInfo, then
 * starts ParsingEvent when a token and a stored level exist, or opens the login screen first.
 * onActivityResult joins the child screens back into this flow, and a secured-code result opens
 * ActivityMain and closes this screen.
 */
package com.cytavio.event.iffestival.Main.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.Login.ActivityLogin;
import com.cytavio.event.iffestival.Main.Adapter.EventListAdapter;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.InquireEventInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.ParsingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user find an event by name or by access code.
 */
public class ActivityFindEvent extends Activity {

    /**
     * Collapsed-mode label; tapping it switches the screen to search mode.
     */
    private View findEventByNameTxtView;
    private View findEventInputNameView;
    /**
     * Starts disabled and is enabled only once the event list arrives with at least one public
     * event.
     */
    private EditText findEventByNameEditView;
    private ListView findEventResultListView;
    /**
     * Backs the result list and holds either all public events or the current filtered subset.
     */
    private EventListAdapter mAdapter;

    private View findEventByCodeTxtView;
    private View findEventLayout;

    /**
     * Code entry group shown in search mode in place of findEventByCodeTxtView.
     */
    private View findEventByCodeVer2Layout;

    /**
     * Both stay null until a 200 response, and the filter and the code lookup do nothing while
     * they are null.
     */
    private ArrayList<InquireEventInfo> publicEventList;
    private ArrayList<InquireEventInfo> privateEventList;

    /**
     * Scratch list for the name filter, cleared and refilled on each non-empty query.
     */
    private ArrayList<InquireEventInfo> searchedResultEventList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException ex) {
            // Orientation could not be set; keep the current one.
        }

        setContentView(R.layout.activity_find_event);

        this.findEventInputNameView = findViewById(R.id.findEventInputNameView);
        this.findEventByNameTxtView = findViewById(R.id.findEventByNameTxtView);
        findEventByNameTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // false selects search mode: the search field, the result list and the second code
                // button.
                setViewByMode(false);
            }
        });

        searchedResultEventList = new ArrayList<>();

        this.findEventByCodeVer2Layout = findViewById(R.id.findEventByCodeVer2Layout);

        this.findEventLayout = findViewById(R.id.findEventLayout);
        // A tap on the background drops focus from the search field and hides the keyboard.
        // Returning false leaves the touch unconsumed, so other handlers still receive it.
        findEventLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (findEventByNameEditView.isFocusable()) {
                        findEventByNameEditView.clearFocus();
                        findEventLayout.requestFocus();

                        hideKeyboard();
                    }
                }

                return false;
            }
        });

        this.findEventByCodeTxtView = findViewById(R.id.findEventByCodeTxtView);
        this.findEventByCodeTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both code buttons use request code 1547, which onActivityResult matches to read
                // the returned code.
                startActivityForResult(new Intent(ActivityFindEvent.this, ActivityInputCode.class), 1547);
            }
        });

        findViewById(R.id.findEventByCodeTxtViewVer2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivityForResult(new Intent(ActivityFindEvent.this, ActivityInputCode.class), 1547);
            }
        });

        this.findEventByNameEditView = findViewById(R.id.findEventByNameEditView);
        // Keeps typing from starting before publicEventList is filled; callEventListAPI enables
        // it.
        findEventByNameEditView.setEnabled(false);
        findEventByNameEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The Done key only ends editing, because afterTextChanged has already filtered on
                // every edit.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    findEventByNameEditView.clearFocus();
                    findEventLayout.requestFocus();

                    hideKeyboard();

                    return true;
                }
                return false;
            }
        });

        findEventByNameEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text restores the full public list. Otherwise the filter keeps public
                // events whose title contains the text, ignoring case, so "fest" keeps "IF
                // Festival" but not "Opening Night". Results follow publicEventList order, so the
                // descending sort is kept.
                String nowString = s.toString();
                if ("".equals(nowString)) {
                    if (publicEventList != null) {
                        mAdapter.clear();
                        mAdapter.addAll(publicEventList);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    searchedResultEventList.clear();

                    // When publicEventList is null or empty, the adapter is left as it was.
                    if (publicEventList != null && publicEventList.size() > 0) {
                        for (InquireEventInfo eventInfo : publicEventList) {
                            if ("public".equals(eventInfo.getType())) {
                                if (eventInfo.getTitle().toUpperCase().contains(nowString.toUpperCase())) {
                                    // Skips an entry equal to one already added, as judged by
                                    // InquireEventInfo equality.
                                    if (!searchedResultEventList.contains(eventInfo)) {
                                        searchedResultEventList.add(eventInfo);
                                    }
                                }
                            }
                        }

                        mAdapter.clear();
                        mAdapter.addAll(searchedResultEventList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        this.findEventResultListView = findViewById(R.id.findEventResultListView);

        mAdapter = new EventListAdapter(ActivityFindEvent.this, new ArrayList<InquireEventInfo>());
        findEventResultListView.setAdapter(mAdapter);

        findEventResultListView.setDivider(getResources().getDrawable(R.drawable.find_event_item_divide_line));

        findEventResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the adapter, which may hold the filtered subset rather than
                // publicEventList.
                InquireEventInfo eventInfo = (InquireEventInfo) mAdapter.getItem(position);

                ContainEventsInfo.getInstance().setEventID(ActivityFindEvent.this, eventInfo.get_id());
                hideKeyboard();
                // ParsingEvent starts directly only when there is a token and a non-empty "level"
                // preference. Otherwise login runs first under request code 9912, and a successful
                // login result starts ParsingEvent from onActivityResult.
                if (ContainEventsInfo.getInstance().getToken(ActivityFindEvent.this) != null && !"".equals(getTokenLevel())) {
                    new ParsingEvent(ActivityFindEvent.this);
                } else {
                    Intent intent = new Intent(ActivityFindEvent.this, ActivityLogin.class);
                    startActivityForResult(intent, 9912);
                }
            }
        });

        findViewById(R.id.servicePolicyTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(ActivityFindEvent.this, ActivityPolicy.class));
            }
        });

        // Starts collapsed, with only the two entry labels visible.
        setViewByMode(true);

        // The request is sent last because its callback writes to mAdapter and to the views
        // assigned above.
        callEventListAPI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result from ActivityInputCode. The code is compared with each private event's access
        // code, ignoring case, so "ab12" matches "AB12". Public events are never matched here, and
        // a code that arrives while privateEventList is null is ignored. Every matching event is
        // handled in turn.
        if (requestCode == 1547 && resultCode == RESULT_OK) {
            if (data != null && privateEventList != null) {
                String eventCode = data.getStringExtra("eventCode").toUpperCase();
                if (eventCode != null && (!"".equals(eventCode))) {

                    for (InquireEventInfo eventInfo : privateEventList) {
                        if (eventInfo.getAccessCode() != null) {

                            if (eventCode.equals(eventInfo.getAccessCode().toUpperCase())) {

                                ContainEventsInfo.getInstance().setEventID(ActivityFindEvent.this, eventInfo.get_id());

                                if (ContainEventsInfo.getInstance().getToken(this) != null && !"".equals(getTokenLevel())) {
                                    new ParsingEvent(ActivityFindEvent.this);
                                } else {
                                    startActivityForResult(new Intent(ActivityFindEvent.this, ActivityLogin.class), 9912);
                                }
                            }
                        }
                    }
                }
            }
        }
        else if (requestCode == 9912 && resultCode == RESULT_OK) {
            // Login succeeded, and the event ID stored before login is still held in
            // ContainEventsInfo.
            new ParsingEvent(ActivityFindEvent.this);
        }
        else if (requestCode == ParsingEvent.INPUT_SECURED_CODE_REQUEST && resultCode == RESULT_OK) {

            // The ParsingEvent secured-code step succeeded, so the main screen replaces this one
            // and finish removes this screen from the back stack.
            Intent intent = new Intent(ActivityFindEvent.this, ActivityMain.class);
            startActivity(intent);
            finish();
        }

        // The superclass is called after handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * true shows the collapsed state and hides the keyboard; false shows the search field, the
     * result list and the second code button.
     */
    private void setViewByMode(boolean isInitialState) {
        if (isInitialState) {
            this.findEventByNameTxtView.setVisibility(View.VISIBLE);
            this.findEventInputNameView.setVisibility(View.GONE);
            this.findEventResultListView.setVisibility(View.GONE);

            this.findEventByCodeTxtView.setVisibility(View.VISIBLE);
            this.findEventByCodeVer2Layout.setVisibility(View.GONE);

            hideKeyboard();
        } else {
            this.findEventByNameTxtView.setVisibility(View.GONE);
            this.findEventInputNameView.setVisibility(View.VISIBLE);
            this.findEventResultListView.setVisibility(View.VISIBLE);

            this.findEventByCodeTxtView.setVisibility(View.GONE);
            this.findEventByCodeVer2Layout.setVisibility(View.VISIBLE);
        }
    }

    private void callEventListAPI() {

        // The callback is untyped, so response.body() is cast to ArrayList<InquireEventInfo>
        // below.
        final CallingApiREST callingApi = new CallingApiREST<>(ActivityFindEvent.this);

        callingApi.setCallAPI(CallingApiREST.getRestAPILogService()
                .getEventList(ContainEventsInfo.getInstance().getToken(ActivityFindEvent.this)));
        callingApi.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The loading dialog is dismissed first on both the response and the failure path.
                callingApi.dismissLoadingDialog();

                if (response.code() == 200) {
                    ArrayList<InquireEventInfo> eventList = (ArrayList<InquireEventInfo>) response.body();

                    // New lists replace any from an earlier response.
                    publicEventList = new ArrayList<>();
                    privateEventList = new ArrayList<>();

                    // Higher order first
                    Collections.sort(eventList, new Comparator<InquireEventInfo>() {
                        // Returns -1 when o1 has the larger order, so orders 2, 7, 5 become 7, 5,
                        // 2. Collections.sort is stable, so events with equal orders keep the
                        // server's order.
                        @Override
                        public int compare(InquireEventInfo o1, InquireEventInfo o2) {
                            if (o1.getOrder() > o2.getOrder()) {
                                return -1;
                            } else if (o1.getOrder() < o2.getOrder()){
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });

                    mAdapter.clear();

                    // Types other than "public" and "private" are dropped, and only public events
                    // reach the adapter.
                    for (InquireEventInfo eventInfo : eventList) {
                        if ("public".equals(eventInfo.getType())) {
                            publicEventList.add(eventInfo);

                            mAdapter.add(eventInfo);
                        } else if ("private".equals(eventInfo.getType())) {
                            privateEventList.add(eventInfo);
                        }
                    }

                    mAdapter.notifyDataSetChanged();

                    // With no public events the field stays disabled, and any focus and keyboard
                    // are cleared.
                    if (mAdapter.getCount() > 0) {
                        findEventByNameEditView.setEnabled(true);
                    } else {
                        if (findEventByNameEditView.isFocusable()) {
                            findEventByNameEditView.clearFocus();
                            findEventLayout.requestFocus();

                            hideKeyboard();
                        }
                    }

                    // A 200 response marks the token as valid.
                    ContainEventsInfo.getInstance().setTokenValiable(ActivityFindEvent.this, true);

                } else {
                    // On a non-200 response after the token was marked valid, the token is marked
                    // invalid, stored info is reset through initInfo, and the intro screen
                    // replaces this one. If the token was already invalid, an alert is shown
                    // instead, and confirming it closes this screen.
                    if (ContainEventsInfo.getInstance().isTokenValiable(ActivityFindEvent.this)) {
                        ContainEventsInfo.getInstance().setTokenValiable(ActivityFindEvent.this, false);
                        ContainEventsInfo.getInstance().initInfo(ActivityFindEvent.this);
                        startActivity(new Intent(ActivityFindEvent.this, ActivityIntro.class));
                        finish();
                    } else {
                        // The isFinishing check keeps a dialog from opening on a closing activity.
                        if (!isFinishing()) {
                            DialogContainAlert alert = ContainEventsInfo.getInstance()
                                    .showContainAlertDialog(
                                        ActivityFindEvent.this,
                                        getResources().getString(R.string.alert_server_connect)
                                    );
                            if (alert != null) {
                                alert.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                                    @Override
                                    public void onClickConfirm() {
                                        finish();
                                    }
                                });
                                alert.show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A network or conversion failure shows the same alert as the non-200 path and
                // leaves the token state unchanged.
                callingApi.dismissLoadingDialog();

                if (!isFinishing()) {
                    DialogContainAlert alert = ContainEventsInfo.getInstance()
                            .showContainAlertDialog(
                                ActivityFindEvent.this,
                                getResources().getString(R.string.alert_server_connect)
                            );

                    if (alert != null) {
                        alert.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                            @Override
                            public void onClickConfirm() {
                                finish();
                            }
                        });
                        alert.show();
                    }
                }
            }
        });

        // Sends the request, and results come back through the listener set above.
        callingApi.execute();
    }

    /**
     * Acts only when some view has focus, because the window token is taken from the focused view.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Returns "" when no level is stored, and callers treat "" as needing login.
     */
    private String getTokenLevel() {

        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.preference_name), MODE_PRIVATE);

        return preferences.getString("level", "");
    }
}
