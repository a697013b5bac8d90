// Stand-in for Facebook login: a button whose click starts the login through LoginManager.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private List<String> permissions = List.of();

    /**
     * Only this Context constructor exists here, so the button cannot be declared in layout XML
     * the way the SDK's LoginButton can.
     */
    public LoginButton(Context context) {
        super(context);
        setText("Log in");
        setOnClickListener(v -> LoginManager.getInstance().logIn((Activity) getContext(), permissions));
    }

    public void setPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
