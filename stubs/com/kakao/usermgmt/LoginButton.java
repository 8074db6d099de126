// Stand-in for the Kakao SDK's com.kakao.usermgmt.LoginButton: a click opens the current Session.
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.kakao.auth.Session;

public class LoginButton extends FrameLayout {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the session straight away, without the login screen the SDK's button
                // starts.
                Session.getCurrentSession().open();
            }
        });
    }
}
