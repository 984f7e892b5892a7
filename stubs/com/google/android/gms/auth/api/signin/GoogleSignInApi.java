// Stand-in for Google sign-in's result reader: no sign-in ever succeeds here, so every result it
// reads is a failed one.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult();
    }
}
