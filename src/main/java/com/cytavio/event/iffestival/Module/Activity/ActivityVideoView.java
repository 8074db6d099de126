/*
 * Plays a Vimeo or YouTube link, passed as the videoURL extra, in a WebView, and locks the screen
 * to landscape or portrait according to the orientation extra. Vimeo links load the player URL
 * directly, while YouTube links are wrapped in an iframe page built by creHtmlBody. Any other link
 * shows an empty-video image instead, and a missing or empty URL finishes the activity at once. A
 * close button fades out two seconds after start, fades back in on a touch of the video while it
 * is hidden, and fades out again two seconds later.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.R;

public class ActivityVideoView extends ActivityBase {

    /**
     * The close button is assigned later in onCreate than the touch listener that reads it;
     * touches arrive only after onCreate returns, so it is set by then.
     */
    private View vovVideoCloseView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        activity_type = ACTIVITY_VOD;

        String orientationType = getIntent().getStringExtra("orientation");
        // Only "horizontal" gives landscape; "vertical", null and any other value all give
        // portrait.
        if("horizontal".equals(orientationType)) //가로
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if("vertical".equals(orientationType)) //세로
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        String videoURL = getIntent().getStringExtra("videoURL");
        if (videoURL != null && "".equals(videoURL) == false) {
            WebView videoWebView = findViewById(R.id.videoWebView);
            // JavaScript and DOM storage are enabled for the embedded players. The plain
            // WebViewClient keeps page loads inside this WebView instead of an outside browser.
            videoWebView.getSettings().setJavaScriptEnabled(true);
            videoWebView.getSettings().setAppCacheEnabled(true);
            videoWebView.getSettings().setDomStorageEnabled(true);
            videoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            videoWebView.setWebViewClient(new WebViewClient());
            videoWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only a finger-down while the button is hidden starts the fade-in. The button
                    // becomes VISIBLE only when the animation ends, and is then scheduled to fade
                    // out 2000 ms later. Returning false leaves the touch to the WebView, so the
                    // player still receives it.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (vovVideoCloseView.isShown() == false) {
                            Animation fadeInAnim = AnimationUtils.loadAnimation(ActivityVideoView.this, R.anim.fade_in);
                            vovVideoCloseView.startAnimation(fadeInAnim);
                            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    vovVideoCloseView.setVisibility(View.VISIBLE);
                                    vovVideoCloseView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            disappearView(vovVideoCloseView);
                                        }
                                    }, 2000);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                    }
                    return false;
                }
            });

            if (videoURL.contains("vimeo")) {
                String vimeoId = videoURL.split("com/")[1];
                String finalURL = "https://player.vimeo.com/video/" + vimeoId + "?loop=1&title=0&byline=0";
                videoWebView.loadUrl(finalURL);
            } else if (videoURL.contains("youtube")) {

                String youtubeId = "";

                if (videoURL.contains("watch?v=")) {
                    youtubeId = videoURL.split("watch\\?v=")[1];
                    if (youtubeId.contains("&")) {
                        youtubeId = youtubeId.split("&")[0];
                    }
                } else if (videoURL.contains("youtu.be")) {
                    youtubeId = videoURL.split("youtu.be/")[1];
                }
                String finalURL = "http://www.youtube.com/embed/" + Uri.encode(youtubeId) + "?rel=0&modestbranding=0&autoplay=1";
                String addStyleFinalURL = "<iframe src=\"" + finalURL + "\"  frameborder=\"0\" style=\"width: 100%; height: 100%;\"" + "webkitallowfullscreen mozallowfullscreen allowfullscreen" + "></iframe>";
                videoWebView.loadData(creHtmlBody(addStyleFinalURL), "text/html", "utf-8");

            } else if(videoURL.contains("youtu.be")){
                String youtubeId = videoURL.split("youtu.be/")[1];
                String finalURL = "http://www.youtube.com/embed/" + Uri.encode(youtubeId) + "?rel=0&modestbranding=0&autoplay=1";
                String addStyleFinalURL = "<iframe src=\"" + finalURL + "\"  frameborder=\"0\" style=\"width: 100%; height: 100%;\"" + "webkitallowfullscreen mozallowfullscreen allowfullscreen" + "></iframe>";
                videoWebView.loadData(creHtmlBody(addStyleFinalURL), "text/html", "utf-8");
            }
            else {
                findViewById(R.id.emptyVideoImgView).setVisibility(View.VISIBLE);
                videoWebView.setVisibility(View.GONE);
            }

            vovVideoCloseView = findViewById(R.id.vovVideoCloseView);
            vovVideoCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // Starts the first two-second countdown, so the button fades out shortly after the
            // video opens.
            vovVideoCloseView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    disappearView(vovVideoCloseView);
                }
            }, 2000);
        } else {
            finish();
        }
    }

    /**
     * Fades the view out and sets it GONE when the animation ends. Once it is GONE, isShown
     * returns false, which lets the next touch on the video fade it back in.
     */
    private void disappearView(final View removedView) {
        Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        removedView.startAnimation(fadeOutAnim);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removedView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Wraps the iframe markup in a page with zero margins and a black background so the player
     * fills the screen. loadData reads the page as a data URL, so its '#' is written %23: a bare
     * '#' would end the page there.
     */
    private String creHtmlBody(String iframe) {
        return new StringBuffer("<HTML>")
                .append("<HEAD>")
                .append("</HEAD>")
                .append("<BODY style=\"margin: 0; padding: 0; text-align: center; background-color: %23000000; width: 100%; height: 100%\">")
                .append(iframe)
                .append("</BODY>")
                .append("</HTML>").toString();
    }

    /**
     * The back press is swallowed, so the screen closes only through the close button.
     */
    @Override
    public void onBackPressed() {
    }
}
