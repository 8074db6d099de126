/*
 * Shows a QR entry screen. When the device is online, it builds an optional header from strings
 * cached in the local Realm database. The user can then scan a code with the camera or type one
 * into a dialog. Both routes end in callSendCodeAPI, which sends the code with the user's token
 * and, depending on the response status and type, opens an image screen, opens a web screen or
 * shows an alert. onCreate reads the cached strings before onCreateView uses them, and onDestroy
 * closes the Realm that onCreate opens.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.cytavio.event.iffestival.Module.Activity.ActivityImage;
import com.cytavio.event.iffestival.Module.Activity.ActivityURL;
import com.cytavio.event.iffestival.Module.Dialog.DialogInputCode;
import com.cytavio.event.iffestival.Module.Model.CodeInfo;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Dialog.LoadingProgressDialog;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentQR extends Fragment {

    /* Loading Dialog */
    private LoadingProgressDialog dialog;

    // 메뉴 번호
    private int menuNum;
    /**
     * Selects which group of cached DStringInfo rows supplies the header and body text.
     */
    private String dStringField;
    /**
     * These start empty so that, when there are no arguments or no matching row, onCreateView
     * treats them as absent and hides the matching views.
     */
    private String mHeader = "";
    private String mBody = "";
    private String mBgImg = "";

    // DB
    private Realm mRealm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without arguments nothing is read and no Realm is opened, so the three strings stay
        // empty and mRealm stays null.
        if (getArguments() != null) {
            // Init
            menuNum = Integer.valueOf(getArguments().getString("menuNum"));
            dStringField = getArguments().getString("dStringField");

            // Realm 초기화
            Realm.init(getActivity());
            // The named file is opened at schema version 2. If the stored schema needs a
            // migration, Realm deletes the file and starts empty instead of throwing, so the
            // cached strings are then missing and the header is hidden.
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name("cytavioEvent")
                    .schemaVersion(2)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(config);
            mRealm = Realm.getDefaultInstance();

            // 조건 지정해서 쿼리 날리기
            RealmQuery<DStringInfo> headerQuery = mRealm.where(DStringInfo.class);
            // Each query copies its results into an ArrayList and only the first match is used. If
            // there are no matches, the field keeps its empty value.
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
            // The background image row is looked up under the fixed field "resource" rather than
            // dStringField, so the arguments do not change which image is chosen.
            ArrayList<DStringInfo> bgImgResult = new ArrayList<>(bgImgQuery
                    .equalTo("field", "resource")
                    .equalTo("name", "backgroundImg")
                    .findAll());
            if (bgImgResult.size() > 0) {
                mBgImg = bgImgResult.get(0).getValue();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = null;

        // When offline, only the warning layout is inflated and none of the listeners below are
        // set up.
        if (ContainEventsInfo.getInstance().isOnline(getContext())) {

            // View Binding
            view = (ViewGroup) inflater.inflate(R.layout.fragment_qr, container, false);

            /* Header */
            View headerLayoutView = view.findViewById(R.id.headerLayoutView);
            ImageView headerBackgroundImgView = view.findViewById(R.id.headerBackgroundImgView);
            // The whole header is dropped when both texts are empty. Otherwise each text view is
            // hidden on its own when its text is empty.
            if ("".equals(mHeader) && "".equals(mBody)) {
                headerLayoutView.setVisibility(View.GONE);
            } else {
                // Head Text
                TextView headerHeadTxtView = view.findViewById(R.id.headerHeadTxtView);
                if (!"".equals(mHeader)) {
                    headerHeadTxtView.setText(mHeader);
                } else {
                    headerHeadTxtView.setVisibility(View.GONE);
                }
                // Body Text
                TextView headerBodyTxtView = view.findViewById(R.id.headerBodyTxtView);
                if (!"".equals(mBody)) {
                    headerBodyTxtView.setText(mBody);
                } else {
                    headerBodyTxtView.setVisibility(View.GONE);
                }
                // Body Image
                View headerFrontView = view.findViewById(R.id.headerFrontView);
                // measure(0, 0) passes an unspecified spec of size 0 on both axes, so the view
                // reports the height its content wants before layout runs. That height then sizes
                // the background image.
                headerFrontView.measure(0, 0);
                if (!"".equals(mBgImg)) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    // Example: a 1080-pixel-wide display and a front view measuring 360 pixels
                    // give an override of 1080 by 360, and centerCrop fills that box by cropping
                    // whatever overflows.
                    int width = size.x;
                    int height = headerFrontView.getMeasuredHeight();
                    RequestOptions options = new RequestOptions();
                    options.override(width, height);
                    options.centerCrop();
                    GlideApp.with(getActivity()).setDefaultRequestOptions(options).load(mBgImg).into(headerBackgroundImgView);
                } else {
                    // Without an image the header uses the theme background colour. parseColor
                    // throws IllegalArgumentException for a colour string it cannot parse.
                    headerLayoutView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));
                }
                // Color
                headerHeadTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
                headerBodyTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
            }

            // QR Code Image Button
            ImageView qrImgView = view.findViewById(R.id.qrImgView);

            // Listener
            qrImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // QR Scanner
                    if (ContainEventsInfo.getInstance().isCameraPermission(getActivity())) {
                        new LoadQRScannerAsyncTask().execute();
                    }
                }
            });

            // Code Input Text
            TextView qrCodeInputTxtView = view.findViewById(R.id.qrCodeInputTxtView);

            // Make String
            String findTxt = getResources().getString(R.string.find_event_by_code);
            SpannableString spannableString = new SpannableString(findTxt);
            // Shrinks the first three characters to 70% of the text size. The string resource must
            // be at least three characters long, or setSpan throws IndexOutOfBoundsException.
            spannableString.setSpan(new RelativeSizeSpan(0.7f), 0, 3, 0);
            qrCodeInputTxtView.setText(spannableString);

            // Listener
            qrCodeInputTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Input Code Dialog
                    DialogInputCode dialog = new DialogInputCode(getActivity());
                    dialog.setOnClickConfirmListener(new DialogInputCode.OnClickConfirmListener() {
                        @Override
                        public void onClickConfirm(String code) {

                            // Code Send API
                            if (!"".equals(code)) {
                                callSendCodeAPI(code);
                            }
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            // 오프라인 - 경고문
            view = (ViewGroup) inflater.inflate(R.layout.fragment_offline_warn, container, false);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the Realm opened in onCreate (none without arguments)
        if (mRealm != null) {
            mRealm.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the scanner resumes this fragment, so a loading dialog still shown by
        // LoadQRScannerAsyncTask is closed here as well.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission Denied를 누르기 전인 상태
        if (requestCode == ContainEventsInfo.CAMERA_PERMISSION_REQUEST) {
            // Only the first result is checked. PERMISSION_DENIED is -1, so any other value counts
            // as granted. An empty array starts no scan.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                new LoadQRScannerAsyncTask().execute();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // QR Code Reader
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                callSendCodeAPI(result.getContents());
            }
        }
    }

    /**********************************************************************************************/
    /*                                   Calling API methods                                      */
    /**********************************************************************************************/

    // Send QR Code value API
    private void callSendCodeAPI(String value) {

        // Builds the request from the code and the user's token. execute() comes last, after both
        // the call and the result listener have been set.
        CallingApiREST<CodeInfo> callingApiREST = new CallingApiREST<>(getActivity());

        callingApiREST.setCallAPI(
                CallingApiREST.getRestAPILogService()
                        .getCodeInfo(
                                value,
                                ContainEventsInfo.getInstance().getToken(getActivity())
                        )
        );

        callingApiREST.setOnCallApiRestResultListener(new Callback<CodeInfo>() {
            @Override
            public void onResponse(Call<CodeInfo> call, Response<CodeInfo> response) {

                // Closes the loading dialog held by callingApiREST before any screen or alert is
                // shown.
                callingApiREST.dismissLoadingDialog();

                int statusCode = response.code();
                String alertMsg = "";
                // A 200 response with type "image" opens ActivityImage with the image URL, "web"
                // opens ActivityURL with the web URL, and any other type shows the success
                // message; a null body or type does nothing. A 403 gives the already-used message,
                // a 404 the wrong-code message, and any other status, such as 500, the
                // server-connect message.
                if (statusCode == 200) {
                    CodeInfo result = response.body();
                    if (result == null || result.getType() == null) {
                        // DO NOTHING
                    } else if ("image".equals(result.getType())) {
                        // Image Code
                        Intent intent = new Intent(getActivity(), ActivityImage.class);
                        intent.putExtra("imageUrl", result.getImageUrl());
                        startActivity(intent);
                    } else if ("web".equals(result.getType())) {
                        // Web Code
                        Intent intent = new Intent(getActivity(), ActivityURL.class);
                        intent.putExtra("url", result.getWebUrl());
                        startActivity(intent);
                    } else {
                        // Other Code
                        alertMsg = getActivity().getResources().getString(R.string.qr_code_success);
                    }
                } else if (statusCode == 403) {
                    alertMsg = getActivity().getResources().getString(R.string.secured_code_already);
                } else if (statusCode == 404) {
                    alertMsg = getActivity().getResources().getString(R.string.secured_code_wrong);
                } else {
                    alertMsg = getActivity().getResources().getString(R.string.alert_server_connect);
                }

                // Alert Dialog
                if (alertMsg != null && !"".equals(alertMsg)) {
                    ContainEventsInfo.getInstance().showAlertDialog(
                            getActivity(),
                            alertMsg
                    );
                }
            }

            @Override
            public void onFailure(Call<CodeInfo> call, Throwable t) {

                // A failed call, such as one with no connection, ends in the server-connect alert.
                callingApiREST.dismissLoadingDialog();

                // Alert Dialog
                ContainEventsInfo.getInstance().showAlertDialog(
                        getActivity(),
                        getActivity().getResources().getString(R.string.alert_server_connect)
                );
            }
        });
        callingApiREST.execute();
    }

    /**********************************************************************************************/
    /*                              Load QR Scanner AsyncTask Class                               */
    /**********************************************************************************************/
    private class LoadQRScannerAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread, so the non-cancellable dialog appears before
            // the scan is launched. It is kept in the fragment field so that onResume can also
            // dismiss it.
            dialog = new LoadingProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and only launches the scanner activity. The scanned value
            // arrives later in onActivityResult, not here.
            return startScan(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Back on the main thread, this closes the dialog once the launch call has returned.
            dismissDialog(result);
        }

        protected Void startScan(Void... params) {
            // forSupportFragment sends the scan result to this fragment's onActivityResult rather
            // than the activity's.
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(FragmentQR.this);
            integrator.setOrientationLocked(true);
            integrator.initiateScan();
            return null;
        }

        protected void dismissDialog(Void result) {
            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
