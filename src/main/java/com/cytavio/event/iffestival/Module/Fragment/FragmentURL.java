/*
 * Shows a web page in a WebView. The "webUrl" argument gets the session token appended as a token
 * query parameter and is loaded with JavaScript and DOM storage enabled, while a loading dialog
 * covers each page load. Offline, a warning layout is shown instead, and showUrlOtherBrowser opens
 * a URL through an ACTION_VIEW intent.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Dialog.LoadingProgressDialog;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

/**
 * Project : Event
 * Class : FragmentURL
 * 설명 : WebView 화면
 */

public class FragmentURL extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        if (ContainEventsInfo.getInstance().isOnline(getContext())) {

            ViewGroup rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_url, container, false);

            // A missing argument gives "", in which case the WebView setup below is skipped.
            String webUrl = getArguments().getString("webUrl", "");
            webUrl += "?token=" + ContainEventsInfo.getInstance().getToken(getContext());

            Log.e("webUrl", getArguments().getString("webUrl", ""));

            // The raw argument is tested rather than webUrl, because webUrl always contains at
            // least the appended token text.
            if (!"".equals(getArguments().getString("webUrl", ""))) {
                WebView webView = rootView.findViewById(R.id.webView);
                Log.e("webUrl", webView.getSettings().getUserAgentString());
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    // One dialog field per client, replaced on each page load of this WebView.
                    private LoadingProgressDialog loadingDialog;

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                        try {
                            // A new navigation can start before the previous page finishes, so any
                            // open dialog is dismissed before a new one is shown. Errors, such as
                            // the fragment no longer having an activity, are swallowed.
                            if (loadingDialog != null) loadingDialog.dismiss();
                            loadingDialog = new LoadingProgressDialog(getActivity());
                            loadingDialog.setLoadingText(getActivity().getResources().getString(R.string.wait));
                            loadingDialog.show();
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        try {
                            // If no dialog was ever created, the resulting NullPointerException is
                            // caught and ignored.
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                        }

                    }
                });

                webView.loadUrl(webUrl);
            }

            return rootView;
        } else {
            return inflater.inflate(
                    R.layout.fragment_offline_warn, container, false);
        }
    }

    public void showUrlOtherBrowser(String url) {
        try {
            // Any failure, such as no app being able to handle the URI, is caught and only
            // printed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);

            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
