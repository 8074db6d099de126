/*
 * Runs a two-stage seat entry screen. The seat names come from SettingModule's SeatList, and each
 * seat's choices are the keys of a nested JSON tree, so every choice narrows the choices for the
 * next seat. setInsertLayout builds one clickable row per seat, and a shared dialog fills
 * selectSeatInfo while checkInputList unlocks the seats in order. When every seat has a value, the
 * OK button switches to a result view, saves the choices to SharedPreferences and requests card
 * section data, storing each usable answer in SettingModule's card section map. Skipping, or
 * confirming the result, records a per-event skip flag and closes the screen.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.Main.Dialog.DialogSetSeatInfo;
import com.cytavio.event.iffestival.Main.Model.SettingModule;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.SeatList;
import com.cytavio.event.iffestival.RestAPI.Model.VOVCardSectionInfo;
import com.cytavio.event.iffestival.RestAPI.Model.VOVCardSectionList;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivitySetSeat extends ActivityBase {
    /**
     * One flag per seat, in seat order. A seat row opens the dialog only while its flag is true,
     * so seats are filled from first to last; at the start only index 0 is true.
     */
    private ArrayList<Boolean> checkInputList;
    private SeatList seatList;
    /**
     * Either INSERT_MODE while choosing or RESULT_MODE after OK; the OK and replay listeners
     * branch on it.
     */
    private int mode;
    /**
     * Maps a seat name to the JSON subtree its choices come from. The entry for seat i is the
     * child of seat i-1's subtree under the value chosen for seat i-1.
     */
    private HashMap<String, JsonObject> listSeatInfo;
    /**
     * Maps a seat name to its chosen value, with an empty tree key kept as the none string. OK
     * requires its size to equal the number of seat names.
     */
    private HashMap<String, String> selectSeatInfo;
    private static final int INSERT_MODE = 0;
    private static final int RESULT_MODE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setseat);
        activity_type = ACTIVITY_SET_SEAT;
        mode = INSERT_MODE;
        // 좌석 정보 가져오기. 없으면 null
        seatList = SettingModule.getInstance().getSeatList();

        // 설정 안함
        TextView skipTxtView = findViewById(R.id.setSeatSkipView);
        skipTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No alert is shown once the activity is already finishing.
                if (!isFinishing()) {
                    DialogContainAlert alert = ContainEventsInfo.getInstance().showContainAlertDialog(ActivitySetSeat.this, getResources().getString(R.string.set_seat_skip_alert));
                    // A null alert leaves the tap without effect.
                    if (alert != null) {
                        alert.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                            @Override
                            public void onClickConfirm() {
                                // The skip flag is written before finish so it is saved even
                                // though the screen closes.
                                setSeatInfoSkip();
                                finish();
                            }
                        });
                        alert.show();
                    }
                }
            }
        });

        // 화면 구성
        final TextView titleView1 = findViewById(R.id.setSeatTitle1View);
        final TextView titleView2 = findViewById(R.id.setSeatTitle2View);
        final TextView resultTextView = findViewById(R.id.setSeatResultTxtView);
        final LinearLayout insertLayout = findViewById(R.id.setSeatInfoInsertView);
        final LinearLayout resultLayout = findViewById(R.id.setSeatInfoResultView);

        // 체크 여부
        checkInputList = new ArrayList<>();
        // 각 좌석별 존재하는 좌석정보들
        listSeatInfo = new HashMap<>();
        // 선택 좌석 정보
        selectSeatInfo = new HashMap<>();

        //데이터 있는 경우
        if (seatList != null && seatList.getSeatNames() != null) {
            // preference에서 정보 가져오기
            getSeatInfo();
        }

        // Saved values are loaded before the rows are built so the rows can show them. Only seat 0
        // is tappable at first, whatever was saved.
        setInsertLayout(insertLayout);

        // 좌석 input 영역 button
        final TextView okTextView = findViewById(R.id.setSeatOKTxtView);
        okTextView.setText(getResources().getString(R.string.insert_ok));
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 모든 좌석 선택했는지 여부 확인
                if (mode == INSERT_MODE && seatList.getSeatNames().size() == selectSeatInfo.size()) {
                    insertLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    okTextView.setText(getResources().getString(R.string.ok));
                    String result = "";

                    // 각 좌석 선택한 결과 보여주기
                    for (int i = 0; i < selectSeatInfo.size(); i++) {
                        String info = selectSeatInfo.get(seatList.getSeatNames().get(i));

                        // 마지막 항목 뒤에 '-' 없도록 하기 위해
                        if (selectSeatInfo.size() - 1 != i) {
                            result += info + "-";
                        } else {
                            result += info;
                        }
                    }

                    resultTextView.setText(result);
                    titleView1.setText(getResources().getString(R.string.set_seat_title2_1));
                    titleView2.setText(getResources().getString(R.string.set_seat_title2_2));
                    // Preferences are written before the card section request starts, so the saved
                    // selection is already in place when the requests are built.
                    mode = RESULT_MODE;

                    // preference에 좌석 정보 set
                    setSeatInfo();

                    // 카드섹션 정보 API 요청
                    callCardSectionListInfoAPI();
                } else if (mode == RESULT_MODE) {
                    // 설정 안함과 같은 action
                    setSeatInfoSkip();
                    // Confirming the result ends the flow the same way skipping does.
                    finish();
                }
            }
        });

        // 좌석 정보 없는 경우 버튼 비활성화
        if (seatList == null || seatList.getSeatNames() == null || seatList.getSeatNames().size() == 0) {
            // With no seat names nothing can be chosen, so OK stays disabled and only skip leaves
            // the screen from here.
            okTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_button_inactive_background));
            okTextView.setEnabled(false);
        }

        // 다시하기 버튼
        final TextView resultReplayTextView = findViewById(R.id.setSeatResultReplayTxtView);
        resultReplayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the insert view without clearing selectSeatInfo, so OK can be pressed
                // again at once with the same choices.
                if (mode == RESULT_MODE) {
                    insertLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    titleView1.setText(getResources().getString(R.string.set_seat_title1_1));
                    titleView2.setText(getResources().getString(R.string.set_seat_title1_2));
                    okTextView.setText(getResources().getString(R.string.insert_ok));
                    mode = INSERT_MODE;
                }
            }
        });
    }

    // 좌석 input 영역 구성
    private void setInsertLayout(final LinearLayout insertLayout) {
        // 좌석 정보 선택 dialog
        final DialogSetSeatInfo dialog = new DialogSetSeatInfo(this);
        // 좌석들
        ArrayList<FrameLayout> savedSeatLayoutList = new ArrayList<>();
        // 좌석 이름
        ArrayList<TextView> savedSeatTitleList = new ArrayList<>();
        // 선택 좌석 정보
        ArrayList<TextView> savedSeatValueList = new ArrayList<>();

        // One DialogSetSeatInfo serves every row. Each tap replaces its show and dismiss listeners
        // so they act on the tapped row.
        if (seatList != null && seatList.getSeatNames() != null) {
            final ArrayList<String> seatNames = seatList.getSeatNames();

            for (int i = 0; i < seatNames.size(); i++) {
                // 선택 여부 리스트에 첫번째 좌석만 true, 나머지 false
                if (i == 0) {
                    // Only the first seat starts unlocked. Each later seat is unlocked when the
                    // seat before it gets a value.
                    checkInputList.add(true);
                } else {
                    checkInputList.add(false);
                }

                // 선택한 좌석 및 정보 set
                final FrameLayout seatLayout = new FrameLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // 하단 여백 설정
                layoutParams.setMargins(0, 0, 0, getDPSize(20));
                seatLayout.setLayoutParams(layoutParams);
                // The tag holds the row's seat index, which the click and dismiss listeners read
                // back.
                seatLayout.setTag(i);

                // 좌석 이름
                final TextView titleView = new TextView(this);
                // 세로 가로 match
                LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                titleView.setLayoutParams(titleViewParams);
                titleView.setPadding(getDPSize(16), 0, getDPSize(16), 0);
                titleView.setTextColor(getResources().getColor(R.color.white));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                titleView.setText(seatNames.get(i));
                titleView.setGravity(Gravity.CENTER_VERTICAL);
                // 좌석 옆에 좌석 선택 화살표
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.enter_seat_info_arrow), null);
                seatLayout.addView(titleView);

                // 선택한 좌석 정보
                final TextView valueView = new TextView(this);
                LinearLayout.LayoutParams valueViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                valueView.setLayoutParams(valueViewParams);
                // Rows with a saved value show it. Only the first such row gets the selected look;
                // the others keep the empty look with white text.
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                // 저장된 좌석 정보 여부에 따른 배경, 텍스트 색상 변경
                if (selectSeatInfo.get(seatNames.get(i)) != null && !"".equals(selectSeatInfo.get(seatNames.get(i)))) {
                    // 첫번째 좌석: 선택 배경, blackPearl 텍스트
                    if (i == 0) {
                        seatLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_button_selected_background));
                        titleView.setTextColor(getResources().getColor(R.color.blackPearl));
                        valueView.setTextColor(getResources().getColor(R.color.blackPearl));
                        // 나머지 좌석: 빈 배경, 흰색 텍스트
                    } else {
                        seatLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_button_empty_background));
                        titleView.setTextColor(getResources().getColor(R.color.white));
                        valueView.setTextColor(getResources().getColor(R.color.white));
                    }

                    valueView.setText(selectSeatInfo.get(seatNames.get(i)));
                    // 빈 배경, 텍스트 흰색
                } else {
                    seatLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_button_empty_background));
                    titleView.setTextColor(getResources().getColor(R.color.white));
                    valueView.setTextColor(getResources().getColor(R.color.white));
                }

                valueView.setGravity(Gravity.CENTER);
                seatLayout.addView(valueView);

                // 이후 좌석 초기화를 위해 따로 저장
                savedSeatLayoutList.add(seatLayout);
                savedSeatTitleList.add(titleView);
                savedSeatValueList.add(valueView);

                insertLayout.addView(seatLayout);

                seatLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int tag = (int) seatLayout.getTag();

                        // 좌석 참조 가능 확인
                        if (checkInputList.get(tag)) {
                            // Options are computed each time the dialog shows, from the current
                            // selections, so they follow any change made to earlier seats.
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {
                                    try {
                                        // dialog title: 안내 문구 + 좌석 이름
                                        dialog.setTitle(getResources().getString(R.string.set_seat_essential_text) + seatNames.get(tag));
                                        ArrayList<String> list = new ArrayList<>();

                                        // 첫번째 좌석은 seatTree 정보
                                        if (tag == 0) {
                                            // Seat 0 always draws from the full seat tree. For
                                            // example, the tree {"A":{"1":{},"2":{}}} offers only
                                            // "A".
                                            listSeatInfo.put(seatNames.get(0), seatList.getSeatTree());
                                            JsonObject seatObject = listSeatInfo.get(seatNames.get(0));

                                            for (Map.Entry<String, JsonElement> elem : seatObject.entrySet()) {
                                                String info = elem.getKey();
                                                // An empty key is shown as the none string. The
                                                // reverse mapping happens when the next seat looks
                                                // up this choice.
                                                if ("".equals(info)) {
                                                    info = getResources().getString(R.string.none);
                                                }
                                                list.add(info);
                                            }
                                            // 두번째부터 선택한 정보에서 뽑음
                                        } else {
                                            if (listSeatInfo.get(seatNames.get(tag)) != null) {
                                                listSeatInfo.remove(seatNames.get(tag));
                                            }

                                            // Seat i's choices are the keys of seat i-1's subtree
                                            // under the value picked for seat i-1. With the tree
                                            // above, picking "A" makes the next seat offer "1" and
                                            // "2". The none string is turned back into "" so that
                                            // it matches the tree key.
                                            String key = selectSeatInfo.get(seatNames.get(tag - 1));
                                            if (getResources().getString(R.string.none).equals(key)) {
                                                key = "";
                                            }

                                            JsonObject seatObject = listSeatInfo.get(seatNames.get(tag - 1)).getAsJsonObject(key);
                                            // The subtree is cached under this seat so the
                                            // following seat can go one level deeper.
                                            listSeatInfo.put(seatNames.get(tag), seatObject);

                                            for (Map.Entry<String, JsonElement> elem : listSeatInfo.get(seatNames.get(tag)).entrySet()) {
                                                String info = elem.getKey();
                                                if ("".equals(info)) {
                                                    info = getResources().getString(R.string.none);
                                                }
                                                list.add(info);
                                            }
                                        }

                                        dialog.setList(list);
                                    } catch (Exception e) {
                                    }
                                }
                            });

                            // dialog 닫혔을 때
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // An empty answer becomes the none string so it can be saved
                                    // and matched back to the "" key later. A null answer leaves
                                    // the row unchanged.
                                    String info = dialog.getInfo();
                                    int tag = (int) seatLayout.getTag();

                                    // 빈 값이면 '없음' 문자열로 set
                                    if (info != null && "".equals(info)) {
                                        info = getResources().getString(R.string.none);
                                    }

                                    if (info != null && !"".equals(info)) {
                                        // 다음 좌석 참조 가능
                                        if (checkInputList.size() - 1 > tag) {
                                            // Unlocks only the next seat; the last seat has no
                                            // successor.
                                            checkInputList.set(tag + 1, true);
                                        }
                                        // 이전 정보 지우고 현재 정보 넣기
                                        if (selectSeatInfo.get(seatNames.get(tag)) != null) {
                                            selectSeatInfo.remove(seatNames.get(tag));
                                        }
                                        // Replaces any earlier value for this seat.
                                        selectSeatInfo.put(seatNames.get(tag), info);

                                        // 현재 좌석 정보 입력, 배경색 수정
                                        valueView.setText(info);
                                        // The chosen row switches to the selected look with
                                        // blackPearl text.
                                        seatLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_button_selected_background));
                                        titleView.setTextColor(getResources().getColor(R.color.blackPearl));
                                        valueView.setTextColor(getResources().getColor(R.color.blackPearl));

                                        // 이후 좌석들 초기화 참조 확인 및 배경, 텍스트 값 초기화
                                        for (int i = tag + 1; i < savedSeatValueList.size(); i++) {
                                            // Every later seat loses its value and its look, and
                                            // the flags from two seats ahead onward are set to
                                            // false. A changed choice therefore forces the later
                                            // seats to be picked again from the new subtree, while
                                            // the seat right after stays unlocked. With 4 seats
                                            // and tag 0, seats 1 to 3 are cleared, flags 2 and 3
                                            // become false, and flag 1 stays true.
                                            if (checkInputList.size() > i + 1) {
                                                checkInputList.set(i + 1, false);
                                            }

                                            savedSeatLayoutList.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.long_button_empty_background));
                                            savedSeatTitleList.get(i).setTextColor(getResources().getColor(R.color.white));
                                            savedSeatValueList.get(i).setTextColor(getResources().getColor(R.color.white));
                                            savedSeatValueList.get(i).setText("");
                                            selectSeatInfo.remove(seatNames.get(i));
                                        }
                                    }
                                }
                            });

                            // The listeners set above run when the dialog shows and when it is
                            // dismissed.
                            dialog.show();
                        }
                    }
                });
            }
        }
    }

    // DP 크기를 픽셀 크기로 변환
    private int getDPSize(int dpSize) {
        // Converts dp to pixels using the display density, rounded to the nearest pixel. For
        // example, 20 dp at density 2.75 gives 55 px, and 16 dp at 1.5 gives 24 px.
        return Math.round(dpSize * getResources().getDisplayMetrics().density);
    }

    // 카드섹션 리스트 정보 API 호출
    private void callCardSectionListInfoAPI() {
        // Fetches the card section list with the stored token. Each entry then starts its own info
        // request, so one list call fans out into one call per card section.
        final CallingApiREST api = new CallingApiREST(this);
        retrofit2.Call<ArrayList<VOVCardSectionList>> getCardInfoList = CallingApiREST.getRestAPILogService().getCardSectionList(ContainEventsInfo.getInstance().getToken(this));
        api.setCallAPI(getCardInfoList);

        api.setOnCallApiRestResultListener(new retrofit2.Callback<ArrayList<VOVCardSectionList>>() {
            @Override
            public void onResponse(retrofit2.Call<ArrayList<VOVCardSectionList>> call, retrofit2.Response<ArrayList<VOVCardSectionList>> response) {
                // Only a 200 response starts the per-section requests. The loading dialog is
                // dismissed on every outcome, including failure.
                if (response.code() == 200) {
                    ArrayList<VOVCardSectionList> cardSectionLists = response.body();

                    // 리스트 각각 카드섹션 정보 API 요청
                    for (VOVCardSectionList cardSectionList : cardSectionLists) {
                        callCardSectionInfoAPI(cardSectionList.get_id(), cardSectionList.getTitle());
                    }
                }

                api.dismissLoadingDialog();
            }

            @Override
            public void onFailure(retrofit2.Call<ArrayList<VOVCardSectionList>> call, Throwable t) {
                api.dismissLoadingDialog();
            }
        });

        api.execute();
    }

    // 카드섹션 정보 API 호출
    private void callCardSectionInfoAPI(final String cardSectionId, final String title) {
        // 카드섹션 관련 API 요청
        final CallingApiREST api = new CallingApiREST(this);

        // Each request sends the section id together with the seat info and token from
        // ContainEventsInfo.
        retrofit2.Call<VOVCardSectionInfo> getCardSectionInfo = CallingApiREST.getRestAPILogService().getCardSectionInfo(cardSectionId, ContainEventsInfo.getInstance().getSeatInfo(ActivitySetSeat.this), ContainEventsInfo.getInstance().getToken(ActivitySetSeat.this));
        api.setCallAPI(getCardSectionInfo);

        api.setOnCallApiRestResultListener(new retrofit2.Callback<VOVCardSectionInfo>() {
            @Override
            public void onResponse(retrofit2.Call<VOVCardSectionInfo> call, retrofit2.Response<VOVCardSectionInfo> response) {
                if (response.code() == 200) {
                    VOVCardSectionInfo vovCardSectionInfo = response.body();
                    // The title and id from the list entry are copied onto the answer, because the
                    // card section map is keyed by that id.
                    vovCardSectionInfo.setTitle(title);
                    vovCardSectionInfo.setCardSectionID(cardSectionId);

                    String colorStr = vovCardSectionInfo.getColor();
                    if (colorStr != null && !"".equals(colorStr)) {
                        ArrayList<String> colorList = new ArrayList<>();
                        // A comma-separated color string becomes a list; for example, "red,blue"
                        // gives two entries. A section with a null or empty color is never put
                        // into the map.
                        String[] cardSectionColor = colorStr.split(",");
                        for (String color : cardSectionColor) {
                            colorList.add(color);
                        }

                        vovCardSectionInfo.setColorList(colorList);
                        SettingModule.getInstance().getCardSectionMap().put(vovCardSectionInfo.getCardSectionID(), vovCardSectionInfo);
                    }
                }

                api.dismissLoadingDialog();
            }

            @Override
            public void onFailure(retrofit2.Call<VOVCardSectionInfo> call, Throwable t) {
                api.dismissLoadingDialog();
            }
        });

        api.execute();
    }

    // 좌석 설정 후 sharedPreference에 저장
    private void setSeatInfo() {
        // Stores each seat value under its seat name, which getSeatInfo reads back, plus one
        // joined string per event.
        try {
            // 설정 저장을 위한 sharedPreferences 작업
            SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.preference_name), Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            // 복수 좌석 정보를 해당 좌석이름을 키로 저장
            for (String key : seatList.getSeatNames()) {
                editor.putString(key, selectSeatInfo.get(key));
            }

            // 이벤트별로 저장을 위해 <이벤트ID>seat 키로 저장
            ArrayList<String> list = seatList.getSeatNames();
            // Joins the values with ':' in seat-name order; for example, "A" and "3" give "A:3".
            // The result is stored under the event ID followed by "seat".
            String result = "";
            for (int i = 0; i < list.size(); i++) {
                String key = list.get(i);
                String info = selectSeatInfo.get(key);

                if (list.size() - 1 != i) {
                    result += info + ":";
                } else {
                    result += info;
                }
            }
            editor.putString(ContainEventsInfo.getInstance().getEventID(this) + "seat", result);

            // 완료
            editor.commit();
        } catch (Exception e) {
        }
    }

    // preference에서 좌석 정보 가져오는 함수
    private void getSeatInfo() {
        // Only non-empty stored values go into selectSeatInfo. A seat with nothing saved stays
        // absent, so the OK size check fails until that seat is chosen.
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.preference_name), Activity.MODE_PRIVATE);

        // 좌석 이름에 해당하는 좌석 정보 각각 가져옴
        for (int i = 0; i < seatList.getSeatNames().size(); i++) {
            String seatTitle = seatList.getSeatNames().get(i);
            String seatInfo = pref.getString(seatTitle, "");

            if (!"".equals(seatInfo)) {
                selectSeatInfo.put(seatTitle, seatInfo);
            }
        }

    }

    // 좌석 설정 건너뜀 시 sharedPreference에 저장하는 함수
    private void setSeatInfoSkip() {
        // 설정 저장을 위한 sharedPreferences 작업
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.preference_name), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The flag key is the event ID followed by "_seatSkip", so each event keeps its own skip
        // state.
        editor.putBoolean(ContainEventsInfo.getInstance().getEventID(this) + "_seatSkip", true);

        // 저장 완료
        editor.commit();
    }
}
