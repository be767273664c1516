/*
 * Stand-in for the Facebook Login SDK's LoginButton, a sign-in service that can't be had here. A click
 * runs the app's own click listener, then signs in: the registered callback gets a LoginResult whose
 * access token is the system property facebook.token, or a new one.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.UUID;

public class LoginButton extends Button {

    private OnClickListener externalListener;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Facebook");
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (externalListener != null) {
                    externalListener.onClick(v);
                }
                logIn();
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        if (callback == null) {
            return;
        }
        final FacebookCallback<LoginResult> target = callback;
        final String token = System.getProperty("facebook.token", UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onSuccess(new LoginResult(new AccessToken(token)));
            }
        });
    }
}
