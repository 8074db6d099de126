/*
 * Shows a quiz session's result screen. onCreate themes the static views, attaches an empty user
 * list adapter and then requests the result for the session id passed in the intent. When a
 * response arrives, its session type picks one of two layouts. The survival layout shows whether
 * the caller is still alive, the survival rate and the joined and alive counts. The score layout
 * shows the caller's rank, name, score and profile image. Both modes refill the same adapter, and
 * a failed call, a non-200 status or an unknown session type ends in a server-connection alert.
 */
package com.cytavio.event.iffestival.Module.Activity.VOV;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Module.Adapter.VOV.QuizUserListAdapter;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.VOVQuizSResultInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityVovQuizSResult extends ActivityBase {

    //Private Values
    private View vovQuizSResultSurvivalLayout, vovQuizSResultScoreLayout;
    /**
     * Filled only in survival mode, with the joined and still-alive user counts from the response.
     */
    private TextView vovQuizSResultAllCountTxtView, vovQuizSResultAliveCountTxtView;
    /**
     * Shown only when the response says the caller is no longer alive, and hidden otherwise.
     */
    private View vovQuizSResultIsDieTxtView;
    /**
     * Score-mode rank and score text; the rank view also gets a first-place icon when the rank is
     * 1.
     */
    private TextView vovQuizSResultRankTxtView, vovQuizSResultPointTxtView;
    /**
     * Rate is the survival-mode rate text; name is the score-mode user name.
     */
    private TextView vovQuizSResultRateTxtView, vovQuizSResultNameTxtView;
    /**
     * Receives the score-mode profile image through Glide, cropped to a circle.
     */
    private ImageView vovQuizSResultMyProfileView;

    //Values
    private String sessionId;

    /**
     * Shared by both modes; each successful response clears it before adding the list for the
     * chosen mode, so entries never pile up.
     */
    private QuizUserListAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vov_quiz_s_result);
        activity_type = ACTIVITY_VOV;

        // Passed to the result request as is; if the extra is missing, getStringExtra returns null
        // and null is sent as the session id.
        sessionId = getIntent().getStringExtra("sessionId");

        vovQuizSResultSurvivalLayout = findViewById(R.id.vovQuizSResultSurvivalLayout);
        vovQuizSResultScoreLayout = findViewById(R.id.vovQuizSResultScoreLayout);
        // Both layouts get the theme background up front, because only the response decides later
        // which one is visible.
        vovQuizSResultSurvivalLayout.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getBaseContext())));
        vovQuizSResultScoreLayout.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getBaseContext())));

        vovQuizSResultIsDieTxtView = findViewById(R.id.vovQuizSResultIsDieTxtView);

        TextView vovQuizSResultRateTitleView = findViewById(R.id.vovQuizSResultRateTitleView);
        vovQuizSResultRateTitleView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getBaseContext())));
        vovQuizSResultRateTxtView = findViewById(R.id.vovQuizSResultRateTxtView);
        vovQuizSResultRateTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getBaseContext())));

        ImageView vovQuizSResultAllDividerImgView = findViewById(R.id.vovQuizSResultAllDividerImgView);
        // The divider drawable is recolored with the theme's complementary color; the same
        // resource is recolored again for the alive divider below.
        vovQuizSResultAllDividerImgView.setImageDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(getBaseContext(), R.drawable.vov_quiz_s_result_divider_line));

        TextView vovQuizSResultAllTitleTxtView = findViewById(R.id.vovQuizSResultAllTitleTxtView);
        vovQuizSResultAllTitleTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getBaseContext())));
        vovQuizSResultAllCountTxtView = findViewById(R.id.vovQuizSResultAllCountTxtView);
        vovQuizSResultAllCountTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getBaseContext())));

        ImageView vovQuizSResultAliveDividerImgView = findViewById(R.id.vovQuizSResultAliveDividerImgView);
        vovQuizSResultAliveDividerImgView.setImageDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(getBaseContext(), R.drawable.vov_quiz_s_result_divider_line));

        TextView vovQuizSResultAliveTitleTxtView = findViewById(R.id.vovQuizSResultAliveTitleTxtView);
        vovQuizSResultAliveTitleTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getBaseContext())));
        vovQuizSResultAliveCountTxtView = findViewById(R.id.vovQuizSResultAliveCountTxtView);
        vovQuizSResultAliveCountTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getBaseContext())));

        TextView vovQuizSResultScoreTitleView = findViewById(R.id.vovQuizSResultScoreTitleView);
        vovQuizSResultScoreTitleView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getBaseContext())));

        vovQuizSResultRankTxtView = findViewById(R.id.vovQuizSResultRankTxtView);
        vovQuizSResultRankTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getBaseContext())));
        vovQuizSResultNameTxtView = findViewById(R.id.vovQuizSResultNameTxtView);
        vovQuizSResultNameTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getBaseContext())));
        vovQuizSResultPointTxtView = findViewById(R.id.vovQuizSResultPointTxtView);
        vovQuizSResultPointTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getBaseContext())));

        TextView vovQuizSResultPTxtView = findViewById(R.id.vovQuizSResultPTxtView);
        vovQuizSResultPTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getBaseContext())));

        vovQuizSResultMyProfileView = findViewById(R.id.vovQuizSResultMyProfileView);

        RecyclerView vovQuizSResultRecyclerView = findViewById(R.id.vovQuizSResultRecyclerView);

        vovQuizSResultRecyclerView.setLayoutManager(new LinearLayoutManager(
                getBaseContext()));
        // The adapter starts empty so the list can be attached before the request returns; the
        // callback fills it in place.
        mAdapter = new QuizUserListAdapter(getBaseContext(), new ArrayList<>());

        vovQuizSResultRecyclerView.setAdapter(mAdapter);

        // Called last so that every view field the callback touches is already bound.
        callQuizSessionResultInfoAPI();
    }

    /**
     * Builds the request from the stored token and the session id, registers the callback and then
     * calls execute, in that order. Both callback paths dismiss the loading dialog held by
     * CallingApiREST.
     */
    private void callQuizSessionResultInfoAPI(){
        CallingApiREST<VOVQuizSResultInfo> callingApi = new CallingApiREST<>(getBaseContext());
        callingApi.setCallAPI(CallingApiREST.getRestAPILogService().getQuizSessionResult(ContainEventsInfo.getInstance().getToken(getBaseContext()), sessionId));
        callingApi.setOnCallApiRestResultListener(new Callback<VOVQuizSResultInfo>() {
            @Override
            public void onResponse(Call<VOVQuizSResultInfo> call, Response<VOVQuizSResultInfo> response) {
                // Only status 200 counts as success; any other code skips the result and shows the
                // server alert.
                if ((response.code() == 200)) {
                    VOVQuizSResultInfo tmpResultInfo = response.body();
                    // A 200 with no body shows nothing new and raises no alert, but the loading
                    // dialog is still dismissed below.
                    if(tmpResultInfo != null){
                        // The type match ignores case, so "Survival" and "SURVIVAL" both choose
                        // this branch; a null type falls through to the alert.
                        if ((tmpResultInfo.getSessionType() != null) && ("survival".equals(tmpResultInfo.getSessionType().toLowerCase()))) {
                            vovQuizSResultSurvivalLayout.setVisibility(View.VISIBLE);
                            vovQuizSResultScoreLayout.setVisibility(View.GONE);

                            // The eliminated label is visible only when isAlive is false.
                            if(tmpResultInfo.isAlive()){
                                vovQuizSResultIsDieTxtView.setVisibility(View.GONE);
                            }else {
                                vovQuizSResultIsDieTxtView.setVisibility(View.VISIBLE);
                            }

                            // One decimal place followed by " %", e.g. a rate of 37.456 shows as
                            // "37.5 %".
                            vovQuizSResultRateTxtView.setText(String.format("%.1f", tmpResultInfo.getSurvivalRate())+" %");

                            vovQuizSResultAllCountTxtView.setText(String.valueOf(tmpResultInfo.getTotalJoinUserCount()));
                            vovQuizSResultAliveCountTxtView.setText(String.valueOf(tmpResultInfo.getTotalAliveUserCount()));

                            // Replaces the list contents with the alive users and redraws it.
                            mAdapter.clear();
                            mAdapter.addAll(tmpResultInfo.getAliveUserList());
                            mAdapter.notifyDataSetChanged();
                        }else if((tmpResultInfo.getSessionType() != null) && ("score".equals(tmpResultInfo.getSessionType().toLowerCase()))){
                            vovQuizSResultSurvivalLayout.setVisibility(View.GONE);
                            vovQuizSResultScoreLayout.setVisibility(View.VISIBLE);

                            vovQuizSResultRankTxtView.setText(String.valueOf(tmpResultInfo.getMyRanking()));
                            // Rank 1 puts the first-place icon at the right of the rank text;
                            // other ranks set no icon here.
                            if(tmpResultInfo.getMyRanking() == 1){
                                vovQuizSResultRankTxtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vov_quiz_s_result_first_rank_icon, 0);
                            }
                            vovQuizSResultNameTxtView.setText(tmpResultInfo.getMyName());
                            // "#.##" keeps up to two decimals and drops trailing zeros, e.g. 12.0
                            // shows "12" and 3.14159 shows "3.14".
                            DecimalFormat df = new DecimalFormat("#.##");
                            String scoreStr = df.format(tmpResultInfo.getMyScore());
                            vovQuizSResultPointTxtView.setText(scoreStr);

                            // Shows a placeholder while loading and a theme-recolored placeholder
                            // on error, requests a square of ImageUtil.getDPSize(…, 65) per side,
                            // and crops the result to a circle.
                            RequestOptions options = new RequestOptions();
                            options.placeholder(R.drawable.profile_editor_placeholder_icon);
                            options.error(ChangeEventTheme.getInstance().changeImageColor(ActivityVovQuizSResult.this, R.drawable.profile_editor_placeholder_icon));
                            options.override(ImageUtil.getDPSize(ActivityVovQuizSResult.this, 65), ImageUtil.getDPSize(ActivityVovQuizSResult.this, 65));
                            options.circleCrop();
                            // The options become the default for this activity's Glide request
                            // manager before the profile URL is loaded into the view.
                            GlideApp.with(ActivityVovQuizSResult.this).setDefaultRequestOptions(options).load(tmpResultInfo.getMyProfile()).into(vovQuizSResultMyProfileView);

                            mAdapter.clear();
                            mAdapter.addAll(tmpResultInfo.getUserScoreList());
                            mAdapter.notifyDataSetChanged();
                        }else {
                            // Any other session type leaves both layouts' visibility unchanged and
                            // shows the server alert.
                            ContainEventsInfo.getInstance().showAlertDialog(ActivityVovQuizSResult.this, getResources().getString(R.string.alert_server_connect));
                        }
                    }
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(ActivityVovQuizSResult.this, getResources().getString(R.string.alert_server_connect));
                }
                // Every onResponse path reaches this, so the loading dialog closes whether or not
                // a result was shown.
                callingApi.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Call<VOVQuizSResultInfo> call, Throwable t) {
                // On a failed request the dialog is closed first, then the server alert is shown.
                callingApi.dismissLoadingDialog();
                ContainEventsInfo.getInstance().showAlertDialog(ActivityVovQuizSResult.this, getResources().getString(R.string.alert_server_connect));
            }
        });
        callingApi.execute();
    }

    /**
     * The empty body swallows the back button, so this screen cannot be left with back.
     */
    @Override
    public void onBackPressed() {
    }
}
