/*
 * Shows a push message body as a dialog-style activity that can appear over the lock screen and
 * wake the display. OK starts the intro screen when the app is not running, then closes the
 * dialog. Close only dismisses it, and a new intent sent to an existing instance replaces the
 * shown text.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityIntro;
import com.cytavio.event.iffestival.Main.Model.SettingModule;
import com.cytavio.event.iffestival.R;

public class ActivityPushDialog extends Activity {
    /**
     * Kept as a field because onNewIntent updates it after onCreate has set it up.
     */
    private TextView pushTitleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flags are added before setContentView so the window can show over the keyguard and
        // turn the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_push_dialog);

        String body = getIntent().getStringExtra("body");

        pushTitleView = findViewById(R.id.pushTitleView);
        pushTitleView.setText(body);

        //확인: 앱이 실행 중이 아니면 인트로 화면 실행
        TextView okTextView = findViewById(R.id.okPushView);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isNotRunningApp decides whether ActivityIntro is started; the dialog finishes
                // either way.
                if(SettingModule.isNotRunningApp()){
                    Intent openIntent = new Intent(ActivityPushDialog.this, ActivityIntro.class);
                    startActivity(openIntent);
                }
                finish();
            }
        });

        //푸시 닫기
        TextView closeTextView = findViewById(R.id.closePushView);
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the shown text changes; getIntent still returns the first intent because setIntent
        // is not called.
        String body = intent.getStringExtra("body");

        pushTitleView.setText(body);
    }
}
