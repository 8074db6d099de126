/*
 * Shows a web page in a WebView. The address comes from the "webUrl" argument with the stored
 * token appended as a token query parameter, and a loading dialog is shown while pages load.
 * Offline, a warning layout is shown instead; with an empty address, the WebView is left without a
 * page.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Dialog.LoadingProgressDialog;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

public class FragmentWebBoard extends Fragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView;
        if(ContainEventsInfo.getInstance().isOnline(getContext())){
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_url, container, false);

            // getArguments() must not be null here. A webUrl "X" becomes "X?token=" followed by
            // the token.
            String url = getArguments().getString("webUrl", "") + "?token=" + ContainEventsInfo.getInstance().getToken(getContext());

            if(!"".equals(getArguments().getString("webUrl", ""))) {

                WebView urlWebView = rootView.findViewById(R.id.webView);
                // Enables JavaScript and DOM storage for the loaded page.
                urlWebView.getSettings().setJavaScriptEnabled(true);
                urlWebView.getSettings().setDomStorageEnabled(true);
                urlWebView.setWebViewClient(new WebViewClient() {
                    // Each page start dismisses the dialog of a start not yet finished (a
                    // redirect) and shows a new one, which the next page finish dismisses.
                    LoadingProgressDialog loadingDialog;

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Exceptions are swallowed, so a dialog that cannot be built or shown,
                        // such as when getActivity() is null after detaching, does not stop the
                        // page load.
                        try {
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
                            // If no dialog was created, this throws NullPointerException, which
                            // the empty catch absorbs.
                            loadingDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
                // Loads the address with the token appended.
                urlWebView.loadUrl(url);
            }
        }else{
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_offline_warn, container, false);
        }
        return rootView;
    }
}
