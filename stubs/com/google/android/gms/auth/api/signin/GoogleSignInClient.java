// Stand-in for Google sign-in's client: only handed between the app and the stand-in
// OAuth.GoogleLogin, it signs nobody in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
}
