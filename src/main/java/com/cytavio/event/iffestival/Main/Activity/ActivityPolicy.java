/*
 * Policy screen with a back button and three links: two open external web pages through
 * ACTION_VIEW intents, and the third opens ActivityOpenSource inside the app.
 */
package com.cytavio.event.iffestival.Main.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cytavio.event.iffestival.R;

public class ActivityPolicy extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If the platform rejects the orientation request, the exception is swallowed and the
            // screen still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //화면 고정 (세로)
        } catch (IllegalStateException e) {
        }

        setContentView(R.layout.activity_policy);

        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.policyPrivateTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page opens in whatever app handles ACTION_VIEW for a web address, outside
                // this app.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/policy"));
                startActivity(urlIntent);
            }
        });

        findViewById(R.id.policyServiceTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/terms"));
                startActivity(urlIntent);
            }
        });

        findViewById(R.id.policyOpenSourceTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened on top of this screen, so its back button returns here.
                startActivity(new Intent(ActivityPolicy.this, ActivityOpenSource.class));
            }
        });
    }
}
