/*
 * Shows a web page in a WebView after fetching a token for the user. When the device is online it
 * sets up the WebView, reads the base URL from the webUrl argument and requests the token. On a
 * 200 reply it reads the token from the JSON body, appends it as a query parameter and loads the
 * page. When offline it inflates a warning layout and makes no request.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCodeName extends Fragment {

    /**
     * webView and url are set only on the online path, and the token callback relies on both.
     */
    WebView webView;
    String url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Sets hardware acceleration on the whole host activity's window, not only on this
        // fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        ViewGroup viewGroup;
        if(ContainEventsInfo.getInstance().isOnline(getContext())){
            viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_url, container, false);
            // A missing key gives an empty string, so the loaded URL would begin with
            // "?codeNameToken=".
            url = getArguments().getString("webUrl", "");
            webView = viewGroup.findViewById(R.id.webView);

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setSupportMultipleWindows(true);
            // With a WebViewClient set, the WebView itself loads the links tapped inside it.
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            callGetCodeNameTokenAPI();
        }else{
            viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_offline_warn, container, false);
        }

        return viewGroup;
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW. If no app can handle it, the exception is
     * caught and printed.
     */
    public void showUrlOtherBrowser(String browserUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ********************************************************************************
    // Call get codeName token API
    // ********************************************************************************
    private void callGetCodeNameTokenAPI(){
        final CallingApiREST api = new CallingApiREST<>(getActivity());
        api.setCallAPI(api.getRestAPILogService().getCodeNameToken(ContainEventsInfo.getInstance().getToken(getActivity())));
        api.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                api.dismissLoadingDialog();
                // Other status codes leave the WebView unloaded and show nothing.
                if(response.code() == 200) {
                    try {
                        // The body is read as raw text and parsed with Gson. Malformed JSON, a
                        // body that is not an object, or a missing "token" key all throw, are
                        // caught below, and no page is loaded.
                        String result = ((ResponseBody) response.body()).string();
                        JsonObject object = (JsonObject)new JsonParser().parse(result);
                        String token = object.get("token").getAsString();

                        // The token is appended after a plain "?", so the base URL "x" with token
                        // "abc" gives "x?codeNameToken=abc".
                        String codeNameUrl = url + "?codeNameToken=" + token;
                        webView.loadUrl(codeNameUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // the user left the screen before the answer came
                if (getActivity() == null) return;
                api.dismissLoadingDialog();
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });
        api.execute();
    }
}
