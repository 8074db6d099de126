package com.cytavio.event.iffestival.Module.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.R;

public class ActivityURL extends ActivityBase {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_url);
        activity_type = ACTIVITY_POPUP;

        // 뒤로가기
        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // url 받아오기
        String receivedURL = getIntent().getStringExtra("url");
        // The "url" extra takes priority; the intent data is used only when the extra is missing
        // or empty.
        if(receivedURL == null || "".equals(receivedURL)) {
            receivedURL = getIntent().getDataString();
            if (receivedURL != null && !"".equals(receivedURL)) {
                String httpsStr = getResources().getString(R.string.https_parse_str);
                String httpStr = getResources().getString(R.string.http_parse_str);
                String wwwStr = getResources().getString(R.string.www_parse_str);

                // The https marker is checked first and the checks stop at the first match. At
                // most one kind of marker is replaced, wherever it occurs.
                if (receivedURL.contains(httpsStr)) {
                    receivedURL = receivedURL.replace(httpsStr, "https");
                } else if (receivedURL.contains(httpStr)) {
                    receivedURL = receivedURL.replace(httpStr, "http");
                } else if(receivedURL.contains(wwwStr)) {
                    receivedURL = receivedURL.replace(wwwStr, "www");
                }
            }
        }

        // A null address gives a null scheme, which fails both comparisons.
        String scheme = receivedURL == null ? null : Uri.parse(receivedURL).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // only a web (http or https) address is loaded
            WebView urlWebView = findViewById(R.id.urlWebView);
            urlWebView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            urlWebView.setWebViewClient(new WebViewClient());
            urlWebView.loadUrl(receivedURL);

            // An effectively final copy is needed so the anonymous listener can capture the
            // address.
            final String url = receivedURL;
            findViewById(R.id.urlOtherBrowserTxtView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 브라우저로 열기
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            });
        }

    }
}
