/*
 * Shows a near-full-screen vote dialog for the vote whose id arrives in the "voteID" intent extra.
 * It loads the vote's title and choices from the REST service, sorts the choices by their order
 * value and lets the user pick one and send it. The picked choice's order value, not its row
 * index, is held in voteOrder and is what the send call submits; -1 means nothing has been picked.
 * After a vote call gets a response, an alert reports the outcome and its confirm button closes
 * the screen. A 200 result also appends the vote id to a comma-separated list kept in shared
 * preferences under "completedVoteId".
 */
package com.cytavio.event.iffestival.Module.Activity.VOV;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Module.Adapter.VOV.VoteListAdapter;
import com.cytavio.event.iffestival.Module.Dialog.DialogAlert;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.VOVVoteList;
import com.cytavio.event.iffestival.RestAPI.Model.VoteInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityVovVote extends ActivityBase {
    /**
     * Read from the intent in onCreate and sent with both the list request and the choice request;
     * null if the extra is absent.
     */
    private String voteId;
    /**
     * Order value of the chosen choice; it stays -1 until a row is tapped, and the send listener
     * ignores taps while it is -1.
     */
    private int voteOrder = -1;

    private VoteListAdapter adapter;
    private TextView voteExplainView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vov_vote);

        activity_type = ACTIVITY_VOV;

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The int casts truncate, so a 1080x1920 display gives a 1069x1824 window (1069.2 and
        // 1824.0 before the cast).
        int width = (int)(size.x * 0.99);
        int height = (int) (size.y * 0.95);

        getWindow().getAttributes().width = width;
        getWindow().getAttributes().height = height;

        voteId = getIntent().getStringExtra("voteID");

        findViewById(R.id.voteCloseTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        voteExplainView = findViewById(R.id.voteExplainView);

        final TextView sendTxtView = findViewById(R.id.voteSendTxtView);
        sendTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This guard is what stops a request while no choice is picked, whatever state the
                // send view is in.
                if (voteOrder > -1)
                    callChoiceVoteAPI();
            }
        });

        ListView voteListView = findViewById(R.id.voteListView);
        voteListView.setDivider(null);

        adapter = new VoteListAdapter(this, new ArrayList<VoteInfo>());
        voteListView.setAdapter(adapter);

        voteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a row switches the send button to its active background and enables it;
                // nothing in this class turns it back off.
                sendTxtView.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_button_active_background));
                sendTxtView.setEnabled(true);

                // Stores the choice's own order value rather than the row index i, because the
                // choice request sends this value.
                voteOrder = adapter.getItem(i).getOrder();

                // The adapter keeps the highlighted row index itself, so it must be redrawn to
                // show the change.
                adapter.setSelectedItemPos(i);
                adapter.notifyDataSetChanged();
            }
        });

        // The adapter starts empty and is filled only when this request's response arrives.
        callVoteListAPI();
    }

    /**
     * On a 200 response this sets the title and replaces the adapter's rows with the choices
     * sorted by order. Any other status, or a network failure, shows the server-connection alert
     * instead.
     */
    private void callVoteListAPI() {
        final CallingApiREST<VOVVoteList> listApiREST = new CallingApiREST<>(this);
        listApiREST.setCallAPI(CallingApiREST.getRestAPILogService().getVoteList(voteId,
                ContainEventsInfo.getInstance().getToken(ActivityVovVote.this)));

        listApiREST.setOnCallApiRestResultListener(new Callback<VOVVoteList>() {
            @Override
            public void onResponse(Call<VOVVoteList> call, Response<VOVVoteList> response) {

                switch (response.code()) {
                    case 200:
                        VOVVoteList voteList = response.body();

                        voteExplainView.setText(voteList.getTitle());

                        ArrayList<VoteInfo> choiceList = voteList.getChoiceList();
                        // Ascending by order, so orders 3, 1, 2 become 1, 2, 3; Collections.sort
                        // is stable, so choices with equal order keep the server's sequence.
                        Collections.sort(choiceList, new Comparator<VoteInfo>() {
                            @Override
                            public int compare(VoteInfo voteInfo, VoteInfo t1) {
                                if (voteInfo.getOrder() < t1.getOrder()) {
                                    return -1;
                                } else if (voteInfo.getOrder() > t1.getOrder()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });

                        // Clearing before adding keeps a repeated load from duplicating rows.
                        adapter.clear();
                        adapter.addAll(choiceList);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        // 알럿
                        ContainEventsInfo.getInstance().showAlertDialog(ActivityVovVote.this, getResources().getString(R.string.alert_server_connect));
                        break;
                }

                // Runs after either branch, so the loading dialog closes on success and on error
                // statuses alike.
                listApiREST.dismissLoadingDialog();

            }

            @Override
            public void onFailure(Call<VOVVoteList> call, Throwable t) {
                listApiREST.dismissLoadingDialog();
                ContainEventsInfo.getInstance().showAlertDialog(ActivityVovVote.this, getResources().getString(R.string.alert_server_connect));
            }
        });

        listApiREST.execute();
    }

    /**
     * Sends voteOrder for this vote. On any response the user sees an alert whose confirm button
     * finishes the activity, and the row highlight is cleared.
     */
    private void callChoiceVoteAPI() {
        final CallingApiREST apiRest = new CallingApiREST<>(this);
        apiRest.setCallAPI(CallingApiREST.getRestAPILogService().choiceVote(voteId,
                ContainEventsInfo.getInstance().getToken(ActivityVovVote.this),
                voteOrder));

        apiRest.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // Only 200 and 409 get localized alert text. The other listed codes fall back to
                // their fixed log string, and a status not listed leaves both strings empty, so
                // the alert shows no text.
                String alertMessage = "";
                String logMessage = "";
                switch (response.code()) {
                    case 200:
                        alertMessage = getResources().getString(R.string.vov_vote_success);
                        logMessage = "Success Vote!";
                        // Only a successful vote is recorded in shared preferences.
                        setVoteComplete();
                        break;
                    case 401:
                        logMessage = "Permission Deny";
                        break;
                    case 404:
                        logMessage = "Not Found";
                        break;
                    case 409:
                        logMessage = "Already Vote";
                        alertMessage = getResources().getString(R.string.vov_vote_already);
                        break;
                    case 412:
                        logMessage = "Wrong Input Value";
                        break;
                    case 500:
                        logMessage = "Fail Vote";
                        break;
                }

                if ("".equals(alertMessage)) alertMessage = logMessage; // 에러인 경우 로그 메시지 보여준다.

                // Skips the alert when the activity is already finishing.
                if (!ActivityVovVote.this.isFinishing()) {
                    DialogAlert alert = new DialogAlert(ActivityVovVote.this);
                    alert.setContents(alertMessage);
                    alert.setConfirmText(getResources().getString(R.string.confirm));
                    alert.setOnClickConfirmListener(new DialogAlert.OnClickConfirmListener() {
                        @Override
                        public void onClickConfirm() {
                            finish();
                        }
                    });
                    alert.show();
                }

                // Runs whether or not the alert was shown; voteOrder itself keeps its value.
                adapter.setSelectedItemPos(-1);
                adapter.notifyDataSetChanged();
                apiRest.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                apiRest.dismissLoadingDialog();
                ContainEventsInfo.getInstance().showAlertDialog(ActivityVovVote.this, getResources().getString(R.string.alert_server_connect));
            }
        });

        apiRest.execute();
    }

    /**
     * Back presses do nothing, so the screen closes only through the close text or through an
     * alert's confirm button after a vote.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Appends voteId to the stored list: "a" becomes "a,b" when voteId is "b", and an empty value
     * becomes just "b". commit writes the value before returning.
     */
    private void setVoteComplete() {
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String completedVoteIds = getCompletedVoteID();

        if (!"".equals(completedVoteIds)) {
            completedVoteIds = completedVoteIds + "," + voteId;
        } else {
            completedVoteIds = voteId;
        }

        editor.putString("completedVoteId", completedVoteIds);
        editor.commit();
    }

    /**
     * Returns the stored comma-separated ids, or the empty string when none has been saved.
     */
    private String getCompletedVoteID() {
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return sharedPreferences.getString("completedVoteId", "");
    }


}
