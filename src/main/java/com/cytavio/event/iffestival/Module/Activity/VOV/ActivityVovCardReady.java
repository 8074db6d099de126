/*
 * Fetches the card-section list with the saved token, then requests each section's details and
 * stores them in the shared SettingModule map under the section id. Each stored entry gets the
 * title and id from the list entry and a colour list split from its comma-separated colour string.
 * The map is what ActivityVovCardSection later reads by cardSectionId. Non-200 responses and
 * failures are dropped without any change.
 */
package com.cytavio.event.iffestival.Module.Activity.VOV;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;

import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Main.Model.SettingModule;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.VOVCardSectionInfo;
import com.cytavio.event.iffestival.RestAPI.Model.VOVCardSectionList;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityVovCardReady extends ActivityBase
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_vov_card_ready);

        activity_type = ACTIVITY_VOV;
        // Starts the chain: this list request runs first, and its response triggers one detail
        // request per section.
        callCardSectionListInfoAPI();
    }

    /**
     * Builds the list request with the stored token and runs it through CallingApiREST.
     */
    private void callCardSectionListInfoAPI() {

        CallingApiREST<ArrayList<VOVCardSectionList>> cardSectionListAPI = new CallingApiREST<>(this);
        cardSectionListAPI.setCallAPI(CallingApiREST.getRestAPILogService().getCardSectionList(getUserToken()));
        cardSectionListAPI.setOnCallApiRestResultListener(new Callback<ArrayList<VOVCardSectionList>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<VOVCardSectionList>> call, Response<ArrayList<VOVCardSectionList>> response) {
                // Only status 200 is handled; any other code, like onFailure, leaves the map as it
                // was.
                if(response.code() == 200) {
                    ArrayList<VOVCardSectionList> arrayList = response.body();

                    // Issues one independent detail request per entry; an empty list issues none.
                    for(VOVCardSectionList vovCardSectionList : arrayList) {
                        callCardSectionInfoAPI(vovCardSectionList.get_id(), vovCardSectionList.getTitle());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<VOVCardSectionList>> call, @NonNull Throwable t) {

            }
        });
        cardSectionListAPI.execute();
    }

    /**
     * Requests one section's details and adds them to the shared map; cardSectionId and title are
     * passed in because the detail response is given them here rather than trusted to carry them.
     */
    private void callCardSectionInfoAPI(final String cardSectionId, final String title) {

        CallingApiREST<VOVCardSectionInfo> cardSectionInfoAPI = new CallingApiREST<>(this);

        // The seat-specific request is used only when the "isSeat" flag is set and the seat string
        // is not empty; otherwise the request without a seat is sent.
        if (isSeatInfo() && !"".equals(getSeatInfo())){
            cardSectionInfoAPI.setCallAPI(CallingApiREST.getRestAPILogService().getCardSectionInfo(cardSectionId, getSeatInfo(), getUserToken()));
        }else {
            cardSectionInfoAPI.setCallAPI(CallingApiREST.getRestAPILogService().getCardSectionInfo(cardSectionId, getUserToken()));
        }
        cardSectionInfoAPI.setOnCallApiRestResultListener(new Callback<VOVCardSectionInfo>() {
            @Override
            public void onResponse(@NonNull Call<VOVCardSectionInfo> call, Response<VOVCardSectionInfo> response) {
                if (response.code() == 200)
                {
                    VOVCardSectionInfo vovCardSectionInfo = response.body();

                    // Title and id come from the list entry, so the map key is always the id the
                    // list reported.
                    vovCardSectionInfo.setTitle(title);
                    vovCardSectionInfo.setCardSectionID(cardSectionId);

                    String color = vovCardSectionInfo.getColor();

                    ArrayList<String> colorList = new ArrayList<>();

                    // Example: "#FF0000,#000000" gives two entries. Pieces are kept as written, so
                    // a space after a comma stays in the colour, and String.split drops trailing
                    // empty pieces such as the one after a final comma.
                    String[] splitStringList = color.split(",");
                    for (String splitString : splitStringList) {
                        colorList.add(splitString);
                    }
                    vovCardSectionInfo.setColorList(colorList);


                    HashMap<String, VOVCardSectionInfo> cardSectionMap = SettingModule.getInstance().getCardSectionMap();
                    // A put with an id already present replaces the older entry, so running this
                    // screen again refreshes each section.
                    cardSectionMap.put(vovCardSectionInfo.getCardSectionID(), vovCardSectionInfo);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VOVCardSectionInfo> call, @NonNull Throwable t) {

            }
        });
        cardSectionInfoAPI.execute();
    }

    /**
     * Reads the token from the private preferences file named by R.string.preference_name; an
     * empty string when none is saved.
     */
    private String getUserToken() { return getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE).getString("token", ""); }

    private String getSeatInfo(){
        return ContainEventsInfo.getInstance().getSeatInfo(this);
    }

    /**
     * False when the "isSeat" flag was never saved.
     */
    private boolean isSeatInfo(){
        return getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE).getBoolean("isSeat", false);
    }
}
