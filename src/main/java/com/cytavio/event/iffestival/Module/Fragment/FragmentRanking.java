/*
 * Shows a ranking screen: the user's own name, rank and points above a refreshable list of other
 * users, with an optional header drawn from strings cached in the local Realm database. onCreate
 * reads the header, body and background image strings. onCreateView hands them to RankingAdapter
 * and then calls callRankingListAPI, which swipe-to-refresh also calls again. Each response fills
 * views that onCreateView bound, and onDestroy closes the Realm that onCreate opened.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavio.event.iffestival.Module.Adapter.RankingAdapter;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.RestAPI.Model.RankingInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRanking extends Fragment {

    // Adapter
    private RankingAdapter mAdapter;

    // Views
    private View rankingNoItemImgView;
    private SwipeRefreshLayout rankingSwipeRefreshView;
    private TextView rankingMyNameTxtView;
    private TextView rankingMyRankTxtView;
    private TextView rakingMyPointTxtView;
    /**
     * Selects which cached header and body rows apply. The background image row is looked up under
     * a fixed field instead.
     */
    private String dStringField;
    /**
     * These stay empty unless a matching row is found, and are passed to the adapter unchanged.
     */
    private String mHeader = "";
    private String mBody = "";
    private String mBgImg = "";

    // DB
    private Realm mRealm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments no Realm is opened and the three strings stay empty.
        if (getArguments() != null) {
            // Init
            dStringField = getArguments().getString("dStringField");

            // Realm 초기화
            Realm.init(getActivity());
            // Must match the configuration in the other fragments so they open the same
            // "cytavioEvent" file at schema version 2.
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name("cytavioEvent")
                    .schemaVersion(2)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(config);
            mRealm = Realm.getDefaultInstance();

            // 조건 지정해서 쿼리 날리기
            RealmQuery<DStringInfo> headerQuery = mRealm.where(DStringInfo.class);
            // Only the first match of each query is used. If there are no matches, the field keeps
            // its empty value.
            ArrayList<DStringInfo> headerResult = new ArrayList<>(headerQuery
                    .equalTo("field", dStringField)
                    .equalTo("name", "header")
                    .findAll());
            if (headerResult.size() > 0) {
                mHeader = headerResult.get(0).getValue();
            }
            RealmQuery<DStringInfo> bodyQuery = mRealm.where(DStringInfo.class);
            ArrayList<DStringInfo> bodyResult = new ArrayList<>(bodyQuery
                    .equalTo("field", dStringField)
                    .equalTo("name", "body")
                    .findAll());
            if (bodyResult.size() > 0) {
                mBody = bodyResult.get(0).getValue();
            }
            RealmQuery<DStringInfo> bgImgQuery = mRealm.where(DStringInfo.class);
            ArrayList<DStringInfo> bgImgResult = new ArrayList<>(bgImgQuery
                    .equalTo("field", "resource")
                    .equalTo("name", "backgroundImg")
                    .findAll());
            if (bgImgResult.size() > 0) {
                mBgImg = bgImgResult.get(0).getValue();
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

        ViewGroup view = null;

        // When offline, only the warning layout is inflated, the view fields stay null and no
        // request is made.
        if (ContainEventsInfo.getInstance().isOnline(getContext())) {

            // View Binding
            view = (ViewGroup) inflater.inflate(R.layout.fragment_ranking, container, false);

            // 랭킹정보 없음
            rankingNoItemImgView = view.findViewById(R.id.rankingNoItemImgView);

            // RecyclerView 설정
            RecyclerView recyclerView = view.findViewById(R.id.rankingRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // Adapter
            mAdapter = new RankingAdapter(getActivity(), new ArrayList<>());
            mAdapter.setHeadStr(mHeader);
            mAdapter.setBodyStr(mBody);
            mAdapter.setBgImgUrl(mBgImg);
            recyclerView.setAdapter(mAdapter);

            // 내 랭킹정보
            rankingMyNameTxtView = view.findViewById(R.id.rankingMyNameTxtView);
            rankingMyRankTxtView = view.findViewById(R.id.rankingMyRankTxtView);
            rakingMyPointTxtView = view.findViewById(R.id.rakingMyPointTxtView);

            // Swipe Refresh View 설정
            rankingSwipeRefreshView = view.findViewById(R.id.rankingSwipeRefreshView);
            // Each pull sends a new request. Both callbacks call setRefreshing(false) to stop the
            // spinner.
            rankingSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // API are called again
                    callRankingListAPI();
                }
            });

            // API 호출
            callRankingListAPI();
        } else {

            // 오프라인 - 경고문
            view = (ViewGroup) inflater.inflate(R.layout.fragment_offline_warn, container, false);
        }
        return view;
    }

    /**********************************************************************************************/
    /*                                   Calling API methods                                      */
    /**********************************************************************************************/

    // My Ranking and General User's Rankings API
    public void callRankingListAPI() {

        // Call this only after the online branch of onCreateView has bound the view fields and the
        // adapter, because both callbacks write to them. Each call builds its own CallingApiREST.
        CallingApiREST<RankingInfo> callingApiREST = new CallingApiREST<>(getActivity());

        callingApiREST.setCallAPI(
                CallingApiREST.getRestAPILogService()
                        .getRankingList(
                                ContainEventsInfo.getInstance().getToken(getActivity())
                        )
        );

        callingApiREST.setOnCallApiRestResultListener(new Callback<RankingInfo>() {
            @Override
            public void onResponse(Call<RankingInfo> call, Response<RankingInfo> response) {
                // the user left the screen before the answer came
                if (getActivity() == null) return;

                int statusCode = response.code();
                if (statusCode == 200) {
                    RankingInfo result = response.body();

                    // My Ranking Info
                    rankingMyNameTxtView.setText(result.getMyRank().getName());
                    // Rank and points are joined with suffix strings from resources; for example,
                    // a rank of 3 becomes "3" followed by the rank suffix.
                    rankingMyRankTxtView.setText(result.getMyRank().getRank() + getActivity().getResources().getString(R.string.ranking_my_rank_text));
                    rakingMyPointTxtView.setText(result.getMyRank().getPoint() + getActivity().getResources().getString(R.string.ranking_my_point_text));

                    // User Ranking Info
                    if (result.getUserList().size() > 0) {
                        rankingNoItemImgView.setVisibility(View.GONE);
                        mAdapter.clear();
                        mAdapter.addAll(result.getUserList());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        rankingNoItemImgView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Alert Dialog
                    ContainEventsInfo.getInstance().showAlertDialog(
                            getActivity(),
                            getActivity().getResources().getString(R.string.alert_server_connect)
                    );
                }

                // Dismiss
                callingApiREST.dismissLoadingDialog();
                // Both the loading dialog and the spinner are stopped after the status branch,
                // whichever way it went.
                rankingSwipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<RankingInfo> call, Throwable t) {
                // the user left the screen before the answer came
                if (getActivity() == null) return;

                // Dismiss
                callingApiREST.dismissLoadingDialog();
                // On failure the spinner and the dialog are stopped before the alert is shown.
                rankingSwipeRefreshView.setRefreshing(false);

                // Alert Dialog
                ContainEventsInfo.getInstance().showAlertDialog(
                        getActivity(),
                        getActivity().getResources().getString(R.string.alert_server_connect)
                );
            }
        });
        callingApiREST.execute();
    }
}
