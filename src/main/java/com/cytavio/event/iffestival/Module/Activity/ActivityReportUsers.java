/*
 * Lists users who have been reported, fetched from the server. The screen reuses the likes layout
 * under its own title. The RecyclerView starts with an empty adapter and is filled once the REST
 * call returns. A non-200 response or a network failure shows the same server-connection alert and
 * leaves the list empty.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Module.Adapter.ReportUsersAdapter;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityReportUsers extends ActivityBase {
    private ReportUsersAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes);
        activity_type = ACTIVITY_POPUP;

        //상단바
        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView mTitleView = findViewById(R.id.likesTitleTxtView);
        // The title is replaced because the layout is shared with the likes screen.
        mTitleView.setText(this.getResources().getString(R.string.report_user_list_title));


        //신고받은 유저 리스트 불러오기
        RecyclerView mRecyclerView = findViewById(R.id.likesRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // Starts empty so the list can be drawn before the response arrives.
        mAdapter = new ReportUsersAdapter(this, new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        //신고받은 유저 정보 가져오기
        callGetReportUserListAPI();
    }


    //신고받은 유저 정보 REST API 호출
    private void callGetReportUserListAPI(){
        CallingApiREST mCallingApiREST = new CallingApiREST<>(this);
        // The request carries the token stored in ContainEventsInfo, and setNotUseLoadingDialog
        // turns off the loading dialog for this call.
        mCallingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().getReportedUserList(ContainEventsInfo.getInstance().getToken(this)));
        mCallingApiREST.setNotUseLoadingDialog();
        mCallingApiREST.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                if(code == 200){
                    // The body is cast to a raw ArrayList with no element check. clear then addAll
                    // replaces the adapter's items instead of appending to them.
                    ArrayList items = (ArrayList) response.body();

                    mAdapter.clear();
                    mAdapter.addAll(items);
                    mAdapter.notifyDataSetChanged();
                }else{
                    ContainEventsInfo.getInstance().showAlertDialog(ActivityReportUsers.this, getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ContainEventsInfo.getInstance().showAlertDialog(ActivityReportUsers.this, getResources().getString(R.string.alert_server_connect));
            }
        });
        // Runs the call only after its listener is attached.
        mCallingApiREST.execute();
    }
}
