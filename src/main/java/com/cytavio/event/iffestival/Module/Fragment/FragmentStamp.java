/*
 * Shows a stamp page in a WebView, loading the URL from the arguments with the user's token added
 * as a query parameter. The page asks for the camera by navigating to a URL containing a fixed
 * marker, which the WebViewClient intercepts to start the QR scanner through
 * LoadQRScannerAsyncTask. The scanned value reaches onActivityResult and goes to
 * callCheckStampAPI, and a 200 answer reloads the WebView. Two loading dialogs are in play: one
 * kept by the WebViewClient for page loads, and the fragment's dialog field for the scanner
 * launch, which onResume also closes.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Dialog.LoadingProgressDialog;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentStamp extends Fragment {

    /**
     * Set only when a non-empty webUrl argument is given. callCheckStampAPI reloads it after a 200
     * answer.
     */
    private WebView webView;

    /**
     * Kept as a field so that both the scanner task and onResume can dismiss it.
     */
    private LoadingProgressDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = null;

        if (ContainEventsInfo.getInstance().isOnline(getContext())) {

            // View Binding
            view = (ViewGroup) inflater.inflate(R.layout.fragment_url, container, false);

            // getArguments() is used without a null check, so this fragment needs arguments. The
            // token goes after "?"; for example, a base of "page" and a token "t1" give
            // "page?token=t1".
            String webUrl = getArguments().getString("webUrl", "");
            webUrl += "?token=" + ContainEventsInfo.getInstance().getToken(getContext());
            // The raw argument is read again here because webUrl is never empty once the token is
            // appended. With an empty argument nothing is loaded and the layout shows without a
            // page.
            if (!"".equals(getArguments().getString("webUrl", ""))) {

                webView = view.findViewById(R.id.webView);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);

                webView.setWebViewClient(new WebViewClient() {

                    // One dialog reference per client, replaced on every onPageStarted call once
                    // the one before is dismissed.
                    LoadingProgressDialog loadingDialog;

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        try {
                            // Any dialog left from an earlier page start is closed before a new
                            // one is shown, so redirects do not stack dialogs. Exceptions, for
                            // instance when the fragment has no activity, are swallowed.
                            if (loadingDialog != null) loadingDialog.dismiss();
                            loadingDialog = new LoadingProgressDialog(getActivity());
                            loadingDialog.setLoadingText(getActivity().getResources().getString(R.string.wait));
                            loadingDialog.show();
                        } catch (Exception e) {}
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        try {
                            // If no page start has run, loadingDialog is null, and the resulting
                            // exception is swallowed like any other.
                            loadingDialog.dismiss();
                        } catch (Exception e) {}
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // Any URL containing the marker is claimed by returning true, so the
                        // WebView does not navigate to it; the scanner starts only when the camera
                        // check passes. Every other URL returns false and loads inside this
                        // WebView.
                        if(url.contains("cytavio://open-qr-cam")) {

                            // QR Scanner
                            if (ContainEventsInfo.getInstance().isCameraPermission(getActivity())) {
                                new LoadQRScannerAsyncTask().execute();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                webView.loadUrl(webUrl);
            }
        } else {

            // 오프라인 - 경고문
            view = (ViewGroup) inflater.inflate(R.layout.fragment_offline_warn, container, false);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the scanner activity resumes this fragment, so the scan-launch dialog
        // is closed here as well.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**********************************************************************************************/
    /*                                    Camera Permission                                       */
    /**********************************************************************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission Denied를 누르기 전인 상태
        if (requestCode == ContainEventsInfo.CAMERA_PERMISSION_REQUEST) {
            // Only the first result is checked, and any value other than PERMISSION_DENIED (-1)
            // counts as granted. An empty array starts no scan.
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

                // API
                callCheckStampAPI(result.getContents());
            }
        }
    }

    /**********************************************************************************************/
    /*                               Load QR Scanner AsyncTask Class                              */
    /**********************************************************************************************/
    private class LoadQRScannerAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the main thread before doInBackground launches the scanner, and closed in
            // onPostExecute or onResume.
            dialog = new LoadingProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return startScan(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissDialog(result);
        }

        protected Void startScan(Void... params) {
            // Sends the scan result to this fragment's onActivityResult.
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(FragmentStamp.this);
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

    /**********************************************************************************************/
    /*                                    Call Check Stamp API                                    */
    /**********************************************************************************************/
    private void callCheckStampAPI(String stampCode) {

        // Sends the token and the scanned code to checkStamp. Only the response status is used,
        // never the body.
        CallingApiREST<Object> callingApiREST = new CallingApiREST<>(getContext());

        callingApiREST.setCallAPI(
                CallingApiREST.getRestAPILogService()
                        .checkStamp(
                                ContainEventsInfo.getInstance().getToken(getContext()),
                                stampCode
                        )
        );

        callingApiREST.setOnCallApiRestResultListener(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                // Dialog
                callingApiREST.dismissLoadingDialog();

                // Status Code
                int statusCode = response.code();

                // Only a 200 reloads the page. Any other status just closes the dialog, with no
                // alert.
                if (statusCode == 200) {
                    webView.reload();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // the user left the screen before the answer came
                if (getActivity() == null) return;

                // Dialog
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
}
