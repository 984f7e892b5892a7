// Stand-in for the Facebook SDK's login button: a plain Button; a click runs the listener that
// the stand-in OAuth.FacebookLogin sets on it.
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        super(context);
    }
}
