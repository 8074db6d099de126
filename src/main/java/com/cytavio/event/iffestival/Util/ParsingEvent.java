/*
 * Loads an event's settings from the server as soon as it is constructed, then decides which
 * screen the host activity opens next. The constructor opens a named Realm store and calls the
 * event API. Its success handler saves the event settings through ContainEventsInfo and starts
 * TimeSyncService. It then fans out: FCM token registration, the seat and card-section requests
 * that fill SettingModule without a loading dialog, and the dataset menu request. A successful
 * menu request triggers the dataset strings request, whose handler finally opens ActivityMain or
 * ActivitySecuredCode, or finishes the host. All handlers share the one activity and the one Realm
 * instance.
 */
package com.cytavio.event.iffestival.Util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.cytavio.event.iffestival.Main.Activity.ActivityIntro;
import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Main.Activity.ActivitySecuredCode;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.Main.Model.SettingModule;
import com.cytavio.event.iffestival.Main.Service.TimeSyncService;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DSMenuInfo;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.RestAPI.Model.EventInfo;
import com.cytavio.event.iffestival.RestAPI.Model.SeatList;
import com.cytavio.event.iffestival.RestAPI.Model.VOVCardSectionInfo;
import com.cytavio.event.iffestival.RestAPI.Model.VOVCardSectionList;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParsingEvent {

    /**
     * Host activity used as the context for every API call, preference write, intent and dialog;
     * handlers may finish it or start other activities from it.
     */
    private Activity activity;

    /**
     * Default Realm instance opened in the constructor and reused by the menu and string handlers
     * to replace their tables.
     */
    private Realm mRealm;
    /**
     * Request code passed to startActivityForResult when ActivitySecuredCode is opened, so the
     * host's onActivityResult can recognise the returning result.
     */
    public static int INPUT_SECURED_CODE_REQUEST = 1209;

    public ParsingEvent(Activity activity) {
        this.activity = activity;

        // Realm must be initialised and its default configuration set before getDefaultInstance is
        // called. Because of deleteRealmIfMigrationNeeded, a schema change wipes stored data
        // instead of migrating it. The menu and string tables are replaced on each successful run
        // here anyway.
        Realm.init(activity);
        RealmConfiguration config = new RealmConfiguration.Builder().name("cytavioEvent").schemaVersion(2).deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(config);

        mRealm = Realm.getDefaultInstance();


        // Creating an instance is enough to start the whole chain of requests; there is no
        // separate start call.
        callEventParsingAPI();
    }

    //이벤트 데이터 파싱 API
    private void callEventParsingAPI() {
        // Sends the saved session token and event ID; the third argument is always "0" here.
        final CallingApiREST<EventInfo> restAPILogService = new CallingApiREST<EventInfo>(activity);
        restAPILogService.setCallAPI(CallingApiREST.getRestAPILogService().parseEvent(ContainEventsInfo.getInstance().getToken(activity), ContainEventsInfo.getInstance().getEventID(activity), "0"));
        restAPILogService.setOnCallApiRestResultListener(new Callback<EventInfo>() {
            @Override
            public void onResponse(Call<EventInfo> call, Response<EventInfo> response) {
                restAPILogService.dismissLoadingDialog();
                // Only status 200 counts as success; any other status goes to the token check in
                // the else branch.
                if (response.code() == 200) {
                    // The response carries a new token, and it is saved before the follow-up calls
                    // read it through getToken.
                    ContainEventsInfo.getInstance().setToken(activity, response.body().getToken());

                    EventInfo eventInfo = response.body().getEventInfo();

                    // A non-empty detail list marks the current format, and all settings are read
                    // from its first entry. Otherwise the event is saved through
                    // setPastVersionEventInfo and only the top-level secured value is checked.
                    if(eventInfo.getDetailInfo() != null && eventInfo.getDetailInfo().size() > 0){
                        ContainEventsInfo.getInstance().setEventInfo(activity, eventInfo);
                        ContainEventsInfo.getInstance().setSecured(activity, eventInfo.getDetailInfo().get(0).getSecured());
                        ContainEventsInfo.getInstance().setPackageName(activity, eventInfo.getPackageName());
                        ContainEventsInfo.getInstance().setEnableAD(activity, eventInfo.getDetailInfo().get(0).isEnableAD());
                        ContainEventsInfo.getInstance().setInputProfile(activity, eventInfo.getDetailInfo().get(0).isInputProfile());

                        if(eventInfo.getDetailInfo().get(0).getPointRuleList() != null){
                            ContainEventsInfo.getInstance().setPointRuleList(activity, eventInfo.getDetailInfo().get(0).getPointRuleList().toString());
                        }

                        // Joins the profile entries into one comma-separated string. For example,
                        // ["name","phone"] becomes "name,phone,", and the last comma is then
                        // removed to give "name,phone".
                        if (eventInfo.getDetailInfo().get(0).getProfileList() != null && eventInfo.getDetailInfo().get(0).getProfileList().size() > 0) {
                            String profile = "";
                            for (String str : eventInfo.getDetailInfo().get(0).getProfileList()) {
                                profile += str + ",";
                            }

                            // The list is non-empty here, so the string always ends in a comma;
                            // the length check keeps substring from being given -1.
                            if (profile.length() > 0)
                                profile = profile.substring(0, profile.length() - 1);

                            ContainEventsInfo.getInstance().setProfileList(activity, profile);
                        }

                        // Secured value 0 means no code is needed, so this event ID is marked as
                        // already unlocked; callDStringAPI later reads this through
                        // isSecuredSuccess.
                        if (eventInfo.getDetailInfo().get(0).getSecured() == 0) {
                            ContainEventsInfo.getInstance().initSecuredSuccess(activity, eventInfo.get_id());
                        }

                        // Seat mode 0 skips the seat list and requests card sections directly.
                        // Modes 1 and 2 both request the seat list first and differ only in the
                        // seat start point flag. Any other value starts neither request and leaves
                        // both seat flags unchanged.
                        if(eventInfo.getDetailInfo().get(0).getSeat() == 0){
                            //리소스 파싱 불필요
                            callCardSectionListInfoAPI();

                            ContainEventsInfo.getInstance().setSeatStartPoint(activity, false);
                            ContainEventsInfo.getInstance().setHavingSeat(activity, false);
                        }else if(eventInfo.getDetailInfo().get(0).getSeat() == 1){
                            //리소스 파싱 필요
                            callSeatListInfoAPI();

                            ContainEventsInfo.getInstance().setSeatStartPoint(activity, true);
                            ContainEventsInfo.getInstance().setHavingSeat(activity, true);
                        }else if(eventInfo.getDetailInfo().get(0).getSeat() == 2){
                            //리소스 파싱 필요
                            callSeatListInfoAPI();

                            ContainEventsInfo.getInstance().setSeatStartPoint(activity, false);
                            ContainEventsInfo.getInstance().setHavingSeat(activity, true);
                        }

                    }else{
                        ContainEventsInfo.getInstance().setPastVersionEventInfo(activity, eventInfo);
                        if (Integer.valueOf(eventInfo.getSecured()) == 0) {
                            ContainEventsInfo.getInstance().initSecuredSuccess(activity, eventInfo.get_id());
                        }
                    }

                    /**
                     *
                     * 컨트롤서버 정보를 파싱함
                     * */
                    SettingSocket.getInstance(activity).setSocketInfo(eventInfo.getControlServer());
                    // Runs after every successful event load, for both the current and past
                    // formats, after the control server settings have been stored.
                    activity.startService(new Intent(activity, TimeSyncService.class));

                    // Token registration and the menu request start together and do not wait for
                    // each other; only the menu request continues the chain towards the next
                    // screen.
                    callRegistrationFCMTokenAPI(FirebaseInstanceId.getInstance().getToken());
                    callDSMenuAPI();

                    // Compares the VOD open time with the device clock. The time is parsed in the
                    // Greenwich zone with a literal trailing Z, so it is read as UTC. If it opens
                    // 5000 ms from now, diff is 5000 and the VOD stays closed; a diff of 0 or less
                    // marks it open.
                    try{
                        String open = eventInfo.getVideoOpenDt();
                        TimeZone tz = TimeZone.getTimeZone("Greenwich");
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
                        df.setTimeZone(tz);
                        Date OPENDATE = df.parse(open);
                        Calendar OPENCAL = Calendar.getInstance();
                        OPENCAL.setTime(OPENDATE);
                        long openTime = OPENCAL.getTimeInMillis();
                        long now = System.currentTimeMillis();
                        long diff = openTime - now;

                        //오픈시간 되었으면
                        if(diff <= 0)
                            ContainEventsInfo.getInstance().setVODOpen(activity, true);
                        else
                            ContainEventsInfo.getInstance().setVODOpen(activity, false);

                    }catch(Exception e){
                        e.printStackTrace();
                        // On any parse failure, including a null open time, the VOD defaults to
                        // open rather than closed.
                        ContainEventsInfo.getInstance().setVODOpen(activity, true);
                    }

                    // Marks the token as working, so a later failure is handled as an expired
                    // session instead of a first-time connection error.
                    ContainEventsInfo.getInstance().setTokenValiable(activity, true);
                } else {
                    // After a previous success, a failure is treated as an expired session: stored
                    // info is cleared and the app restarts from ActivityIntro. The flag is now
                    // false, so a second failure shows the connection alert instead of restarting
                    // again.
                    if (ContainEventsInfo.getInstance().isTokenValiable(activity)) {
                        ContainEventsInfo.getInstance().setTokenValiable(activity, false);
                        ContainEventsInfo.getInstance().initInfo(activity);

                        activity.startActivity(new Intent(activity, ActivityIntro.class));
                        activity.finish();
                    } else {
                        showAlertDialog(activity.getResources().getString(R.string.alert_server_connect));
                    }
                }
            }

            @Override
            public void onFailure(Call<EventInfo> call, Throwable t) {
                restAPILogService.dismissLoadingDialog();
                // Network failures follow the same rule as non-200 responses.
                if (ContainEventsInfo.getInstance().isTokenValiable(activity)) {
                    ContainEventsInfo.getInstance().setTokenValiable(activity, false);
                    ContainEventsInfo.getInstance().initInfo(activity);

                    activity.startActivity(new Intent(activity, ActivityIntro.class));
                    activity.finish();
                } else {
                    showAlertDialog(activity.getResources().getString(R.string.alert_server_connect));
                }

            }
        });
        restAPILogService.execute();
    }

    /**
     * Registers the FCM token for the current session with platform "android", and on 200 records
     * the current event ID as registered for push. No loading dialog is shown, failures are
     * ignored, and nothing later in the chain waits on this call.
     */
    private void callRegistrationFCMTokenAPI(String fcmToken) {
        final CallingApiREST<Object> restAPILogService = new CallingApiREST<Object>(activity);
        restAPILogService.setNotUseLoadingDialog();
        restAPILogService.setCallAPI(CallingApiREST.getRestAPILogService().registerFCMToken(ContainEventsInfo.getInstance().getToken(activity), "android", fcmToken));
        restAPILogService.setOnCallApiRestResultListener(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                restAPILogService.dismissLoadingDialog();

                if (response.code() == 200) {
                    ContainEventsInfo.getInstance().setRegPushEvent(activity, ContainEventsInfo.getInstance().getEventID(activity));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                restAPILogService.dismissLoadingDialog();
            }
        });
        restAPILogService.execute();
    }

    //데이터셋 메뉴 리스트 API
    private void callDSMenuAPI() {
        // Fetches the dataset menu in the saved language, sorts it, and replaces the DSMenuInfo
        // table before requesting strings. A non-200 status or a failure shows the connection
        // alert, and the chain stops there.
        final CallingApiREST<ArrayList<DSMenuInfo>> restAPILogService = new CallingApiREST<ArrayList<DSMenuInfo>>(activity);
        restAPILogService.setCallAPI(CallingApiREST.getRestAPILogService().getDSMenu(ContainEventsInfo.getInstance().getToken(activity), ContainEventsInfo.getInstance().getLanguage(activity)));
        restAPILogService.setOnCallApiRestResultListener(new Callback<ArrayList<DSMenuInfo>>() {
            @Override
            public void onResponse(Call<ArrayList<DSMenuInfo>> call, Response<ArrayList<DSMenuInfo>> response) {
                restAPILogService.dismissLoadingDialog();
                if (response.code() == 200) {
                    final ArrayList<DSMenuInfo> dsMenuInfoList = response.body();
                    Log.e("asdfadf", dsMenuInfoList.size() + "");

                    // Sorts by getOrder ascending, so orders 3, 1, 2 are stored as 1, 2, 3;
                    // entries with equal order keep their response order because Collections.sort
                    // is stable.
                    Collections.sort(dsMenuInfoList, new Comparator<DSMenuInfo>() {
                        @Override
                        public int compare(DSMenuInfo lhs, DSMenuInfo rhs) {
                            int l = lhs.getOrder();
                            int r = rhs.getOrder();
                            return l < r ? -1 : l > r ? 1 : 0;
                        }
                    });
                    // The delete and the insert share one transaction, so the previous menu set is
                    // replaced in a single commit rather than appended to.
                    mRealm.beginTransaction();
                    mRealm.delete(DSMenuInfo.class);
                    mRealm.copyToRealm(dsMenuInfoList);
                    mRealm.commitTransaction();

                    // Strings are requested only after the menu has been committed, so both tables
                    // are filled before the next screen opens.
                    callDStringAPI();
                } else
                    showAlertDialog(activity.getResources().getString(R.string.alert_server_connect));
            }

            @Override
            public void onFailure(Call<ArrayList<DSMenuInfo>> call, Throwable t) {
                restAPILogService.dismissLoadingDialog();
                showAlertDialog(activity.getResources().getString(R.string.alert_server_connect));
            }
        });
        restAPILogService.execute();
    }

    //데이터셋 String API
    private void callDStringAPI() {
        // Replaces the DStringInfo table the same way as the menu. It then copies every row whose
        // field is "resource" into ContainEventsInfo as a name-to-value colour entry before
        // routing to the next screen.
        final CallingApiREST<ArrayList<DStringInfo>> restAPILogService = new CallingApiREST<ArrayList<DStringInfo>>(activity);
        restAPILogService.setCallAPI(CallingApiREST.getRestAPILogService().getDString(ContainEventsInfo.getInstance().getToken(activity), ContainEventsInfo.getInstance().getLanguage(activity)));
        restAPILogService.setOnCallApiRestResultListener(new Callback<ArrayList<DStringInfo>>() {
            @Override
            public void onResponse(Call<ArrayList<DStringInfo>> call, Response<ArrayList<DStringInfo>> response) {
                restAPILogService.dismissLoadingDialog();

                if (response.code() == 200) {
                    ArrayList<DStringInfo> dStringInfoList = response.body();

                    mRealm.beginTransaction();
                    mRealm.delete(DStringInfo.class);
                    mRealm.copyToRealm(dStringInfoList);
                    mRealm.commitTransaction();

                    //리소스 저장
                    RealmQuery<DStringInfo> query1 = mRealm.where(DStringInfo.class);
                    // The query runs after the commit, so it reads the rows just saved; its
                    // results are copied into a plain list before the loop.
                    final ArrayList<DStringInfo> colorList = new ArrayList<DStringInfo>(query1.equalTo("field", "resource").findAll());
                    for (DStringInfo dStringInfo : colorList) {
                        ContainEventsInfo.getInstance().setColorResource(activity, dStringInfo.getName(), dStringInfo.getValue());
                    }

                    // Opens ActivityMain when a user ID is stored and either the event needs no
                    // code (secured type 0) or this event ID is already unlocked. With an empty
                    // user ID, the code falls to the else branch even for open events.
                    if (((ContainEventsInfo.getInstance().getSecuredType(activity) == 0) || ContainEventsInfo.getInstance().isSecuredSuccess(activity, ContainEventsInfo.getInstance().getEventID(activity))) && !"".equals(ContainEventsInfo.getInstance().getUserID(activity))) {
                        activity.startActivity(new Intent(activity, ActivityMain.class));
                        activity.finish();
                    } else {
                        // Secured type 1 asks for a code. The isIntroPath extra tells
                        // ActivitySecuredCode whether the host is ActivityIntro, matched by simple
                        // class name. Every other case, including type 0 with no user ID, only
                        // finishes the host.
                        if(ContainEventsInfo.getInstance().getSecuredType(activity) == 1){
                            Intent intent = new Intent(activity, ActivitySecuredCode.class);

                            if(activity.getClass().getSimpleName().equals("ActivityIntro")){
                                intent.putExtra("isIntroPath", true);
                                activity.startActivityForResult(intent, INPUT_SECURED_CODE_REQUEST);
                            }else{
                                intent.putExtra("isIntroPath", false);
                                activity.startActivityForResult(intent, INPUT_SECURED_CODE_REQUEST);
                            }
                        }else{
                            activity.finish();
                        }
                    }
                } else
                    showAlertDialog(activity.getResources().getString(R.string.alert_server_connect));
            }

            @Override
            public void onFailure(Call<ArrayList<DStringInfo>> call, Throwable t) {
                restAPILogService.dismissLoadingDialog();
                showAlertDialog(activity.getResources().getString(R.string.alert_server_connect));
            }
        });
        restAPILogService.execute();
    }

    /**
     * Fetches the seat list without a loading dialog and stores it in SettingModule. Card sections
     * are requested only after a 200, so a failed seat request also leaves them unloaded; failures
     * are silent.
     */
    private void callSeatListInfoAPI(){
        final CallingApiREST<SeatList> restAPILogService = new CallingApiREST<SeatList>(activity);
        restAPILogService.setNotUseLoadingDialog();

        restAPILogService.setCallAPI(CallingApiREST.getRestAPILogService().getSeatList(ContainEventsInfo.getInstance().getToken(activity)));
        restAPILogService.setOnCallApiRestResultListener(new Callback<SeatList>() {
            @Override
            public void onResponse(Call<SeatList> call, Response<SeatList> response) {
                if (response.code() == 200) {
                    SeatList mSeatList = response.body();
                    SettingModule.getInstance().setSeatList(mSeatList);

                    callCardSectionListInfoAPI();
                }
            }

            @Override
            public void onFailure(Call<SeatList> call, Throwable t) {
            }
        });

        restAPILogService.execute();
    }

    /**
     * Requests the list of card sections and starts one detail request for each entry, passing its
     * ID and title. These requests run independently, nothing waits for them, and errors are
     * ignored.
     */
    private void callCardSectionListInfoAPI(){
        final CallingApiREST<ArrayList<VOVCardSectionList>> restAPILogService = new CallingApiREST<ArrayList<VOVCardSectionList>>(activity);
        restAPILogService.setNotUseLoadingDialog();

        restAPILogService.setCallAPI(CallingApiREST.getRestAPILogService().getCardSectionList(ContainEventsInfo.getInstance().getToken(activity)));
        restAPILogService.setOnCallApiRestResultListener(new Callback<ArrayList<VOVCardSectionList>>() {
            @Override
            public void onResponse(Call<ArrayList<VOVCardSectionList>> call, Response<ArrayList<VOVCardSectionList>> response) {
                if (response.code() == 200) {
                    ArrayList<VOVCardSectionList> cardSectionList = response.body();

                    for(VOVCardSectionList mCardSectionList : cardSectionList){
                        callCardSectionInfoAPI(mCardSectionList.get_id(), mCardSectionList.getTitle());
                    }

                }
            }

            @Override
            public void onFailure(Call<ArrayList<VOVCardSectionList>> call, Throwable t) {
            }
        });

        restAPILogService.execute();
    }

    /**
     * Loads one card section's details; when seats are enabled and seat info has been stored, that
     * seat info is sent with the request as well.
     */
    private void callCardSectionInfoAPI(final String cardSectionId, final String title){
        final CallingApiREST<VOVCardSectionInfo> restAPILogService = new CallingApiREST<VOVCardSectionInfo>(activity);
        restAPILogService.setNotUseLoadingDialog();

        if(ContainEventsInfo.getInstance().isSeat(activity) && !"".equals(ContainEventsInfo.getInstance().getSeatInfo(activity))){
            restAPILogService.setCallAPI(CallingApiREST.getRestAPILogService().getCardSectionInfo(cardSectionId, ContainEventsInfo.getInstance().getSeatInfo(activity), ContainEventsInfo.getInstance().getToken(activity)));
        }else{
            restAPILogService.setCallAPI(CallingApiREST.getRestAPILogService().getCardSectionInfo(cardSectionId, ContainEventsInfo.getInstance().getToken(activity)));
        }

        restAPILogService.setOnCallApiRestResultListener(new Callback<VOVCardSectionInfo>() {
            @Override
            public void onResponse(Call<VOVCardSectionInfo> call, Response<VOVCardSectionInfo> response) {
                if (response.code() == 200) {
                    VOVCardSectionInfo cardSectionInfo = response.body();
                    // The detail object is given the list entry's title and ID, and that ID
                    // becomes its key in the card section map.
                    cardSectionInfo.setTitle(title);
                    cardSectionInfo.setCardSectionID(cardSectionId);
                    // Splits the colour string on commas, so "red,blue" becomes [red, blue]. Only
                    // sections with a non-empty colour are put into the card section map.
                    if (cardSectionInfo.getColor() != null && !"".equals(cardSectionInfo.getColor())) {
                        ArrayList<String> colorList = new ArrayList<>();
                        String[] colorArr = cardSectionInfo.getColor().split(",");

                        for (String color : colorArr) {
                            colorList.add(color);
                        }

                        cardSectionInfo.setColorList(colorList);
                        SettingModule.getInstance().getCardSectionMap().put(cardSectionInfo.getCardSectionID(), cardSectionInfo);
                    }
                }
            }

            @Override
            public void onFailure(Call<VOVCardSectionInfo> call, Throwable t) {
            }
        });

        restAPILogService.execute();
    }

    /**
     * Shows the confirm-only alert only while the activity is not finishing, and returns the
     * dialog or null; callers in this class ignore the return value.
     */
    private DialogContainAlert showAlertDialog(String text) {
        if (!activity.isFinishing()) {
            DialogContainAlert dialogContainAlert = new DialogContainAlert(activity);
            dialogContainAlert.setContents(text);
            dialogContainAlert.setConfirmText(activity.getResources().getString(R.string.confirm));
            dialogContainAlert.show();
            return dialogContainAlert;
        } else {
            return null;
        }
    }
}
