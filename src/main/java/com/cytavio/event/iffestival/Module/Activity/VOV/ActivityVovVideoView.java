/*
 * Plays a Vimeo or YouTube link from the intent in a WebView, locked to landscape or portrait by
 * the "orientation" extra. Vimeo links load the player page directly, while YouTube links are
 * wrapped by createHtmlBody into an iframe page and loaded as data. Other links hide the WebView
 * and show an empty-video image. A close view fades out 2 seconds after start, and a tap while it
 * is hidden fades it back in for another 2 seconds through disappearView. A missing or empty
 * videoURL finishes the activity at once, and back presses are ignored.
 */
package com.cytavio.event.iffestival.Module.Activity.VOV;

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

public class ActivityVovVideoView extends ActivityBase {

    //Private Values
    private View vovVideoCloseView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        activity_type = ACTIVITY_VOV;

        String orientation = getIntent().getStringExtra("orientation");
        // "horizontal" locks landscape; "vertical", any other value and a missing extra all lock
        // portrait.
        if("horizontal".equals(orientation)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if("vertical".equals(orientation)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        String videoURL = getIntent().getStringExtra("videoURL");
        if((videoURL != null) && !"".equals(videoURL)){

            WebView webView = findViewById(R.id.videoWebView);
            // JavaScript, app cache, DOM storage and plugins are turned on for the embedded
            // players.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

            webView.setWebViewClient(new WebViewClient());
            webView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // The fade-in starts only on ACTION_DOWN while the close view is hidden, so
                    // repeated taps do not restart it. The field is assigned further down in
                    // onCreate, before any touch can arrive.
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        if(!vovVideoCloseView.isShown()){

                            Animation appear = AnimationUtils.loadAnimation(ActivityVovVideoView.this,R.anim.fade_in);
                            vovVideoCloseView.startAnimation(appear);
                            appear.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The close view becomes VISIBLE only when the fade-in ends,
                                    // and disappearView hides it again 2000 ms later.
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
                    // Returning false leaves the touch unconsumed, so the WebView still passes it
                    // to the player.
                    return false;
                }
            });

            if(videoURL.contains("vimeo")){
                // Everything after the first "com/" becomes the player path, e.g. a link ending in
                // "com/12345" loads player.vimeo.com/video/12345 with looping on and the title and
                // byline off.
                String videoUrl = "https://player.vimeo.com/video/" + videoURL.split("com/")[1] + "?loop=1&title=0&byline=0";
                webView.loadUrl(videoUrl);
            }else if (videoURL.contains("youtube")) {
                // The id follows "watch?v=", or else is the last path segment (short, embed and
                // share links). Only the id before the first "&" is kept, e.g.
                // "...watch?v=abc&t=10" gives "abc".
                String[] videoURLPart = videoURL.split("watch\\?v=");
                String youtubeId = videoURLPart.length > 1 ? videoURLPart[1] : Uri.parse(videoURL).getLastPathSegment();
                if (youtubeId.contains("&")) {
                    youtubeId = youtubeId.split("&")[0];
                }

                // The embed URL is set as the src of an iframe that fills the page, and loadData
                // receives the escaped HTML from createHtmlBody.
                String videoUrl = "http://www.youtube.com/embed/" + youtubeId + "?rel=0&modestbranding=0&autoplay=1";
                webView.loadData(createHtmlBody(
                        "<iframe " +
                                "src=\"" + videoUrl + "\" " +
                                " frameborder=\"0\" " +
                                "style=\"width: 100%; height: 100%;\"" +
                                "webkitallowfullscreen " +
                                "mozallowfullscreen " +
                                "allowfullscreen>" +
                                "</iframe>"), "text/html", "utf-8");
            }else if (videoURL.contains("youtu.be")) {
                // A short link does not contain "youtube", so it reaches this branch; the id is
                // everything after "youtu.be/", including any query string.
                String[] videoURLPart = videoURL.split("youtu.be/");
                String youtubeId = videoURLPart[1];

                String videoUrl = "http://www.youtube.com/embed/" + youtubeId + "?rel=0&modestbranding=0&autoplay=1";
                webView.loadData(createHtmlBody(
                        "<iframe " +
                                "src=\"" + videoUrl + "\" " +
                                " frameborder=\"0\" " +
                                "style=\"width: 100%; height: 100%;\"" +
                                "webkitallowfullscreen " +
                                "mozallowfullscreen " +
                                "allowfullscreen>" +
                                "</iframe>"), "text/html", "utf-8");
            }else {
                // Links matching none of the three hosts show the empty-video image in place of
                // the WebView.
                View emptyVideoImgView = findViewById(R.id.emptyVideoImgView);
                emptyVideoImgView.setVisibility(View.VISIBLE);

                webView.setVisibility(View.GONE);
            }

            vovVideoCloseView = findViewById(R.id.vovVideoCloseView);
            vovVideoCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // The close view starts visible and fades out after 2000 ms; a tap brings it back.
            vovVideoCloseView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    disappearView(vovVideoCloseView);
                }
            }, 2000);
        }else {
            // Without a video link there is nothing to play, so the activity closes at once.
            finish();
        }
    }

    /**
     * Plays the fade_out animation and sets the view GONE when it ends, so isShown turns false and
     * the next tap can fade the view in again.
     */
    private void disappearView(final View view) {
        Animation disappear = AnimationUtils.loadAnimation(ActivityVovVideoView.this, R.anim.fade_out);
        view.startAnimation(disappear);
        disappear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Wraps the given markup in a full-size black body with no margin, so the iframe fills the
     * screen. '%' and '#' are escaped, as loadData reads the page as a URL and would end it at '#'.
     */
    private String createHtmlBody( String body ) {
        StringBuffer html = new StringBuffer( "<HTML>" )
                .append( "<HEAD>" )
                .append( "</HEAD>" )
                .append( "<BODY style=\"margin: 0; padding: 0; text-align: center; background-color: #000000; width: 100%; height: 100%\">" )
                .append( body )
                .append( "</BODY>" )
                .append( "</HTML>" );
        return html.toString().replace("%", "%25").replace("#", "%23");
    }

    /**
     * Back presses are ignored; only the close view leaves this screen.
     */
    @Override
    public void onBackPressed() {
    }

}
