/*
 * Opens the URL from the intent in a JavaScript-enabled WebView within this screen, with a close
 * view that finishes the activity.
 */
package com.cytavio.event.iffestival.Module.Activity.VOV;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.R;

public class ActivityVovURL extends ActivityBase {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vov_url);
        activity_type = ACTIVITY_VOV;

        String url = getIntent().getStringExtra("url");
        // A null or empty url skips loading and leaves a blank WebView, which the close view can
        // still dismiss.
        if((url != null) && !"".equals(url)){
            if(!url.contains("http")) {
                url = "https://" + url;
            }
            WebView webView = findViewById(R.id.endWebView);
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps followed links inside this WebView instead of handing
            // them to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        }

        TextView vovUrlCloseView = findViewById(R.id.vovUrlCloseView);
        vovUrlCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
