// Stand-in for Google sign-in's result: it never carries an account (sign-in always fails here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
}
