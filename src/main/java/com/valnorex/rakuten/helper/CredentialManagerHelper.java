/*
 * Asks Android's Credential Manager for a Sign in with Google credential and reports the outcome
 * through an Activity_Web.RequestCallback. signIn builds a request from the given option and
 * starts getCredential on a private single-thread executor. Both the error and result callbacks
 * hop back to the UI thread before touching requestCallback. handleSignIn then branches on the
 * credential's type, and only a Google ID token credential leads to success. shutdown stops the
 * executor that signIn depends on, so it belongs after the last sign-in.
 */
package com.valnorex.rakuten.helper;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import androidx.credentials.CustomCredential;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialManager;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;

import androidx.credentials.exceptions.GetCredentialException;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.BuildConfig;
import com.valnorex.rakuten.global.SNSLoginType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CredentialManagerHelper {

    private static final String TAG = "##CredentialManagerHelper";

    private final Activity activityContext;
    private final CredentialManager credentialManager;
    /**
     * Credential Manager delivers its callbacks on this executor, so they arrive off the UI
     * thread; shutdown stops it.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * The activity is used both to create the manager and to host the credential picker, so it
     * must stay alive for the request.
     */
    public CredentialManagerHelper(Activity context) {
        this.activityContext = context;
        this.credentialManager = CredentialManager.create(context);
    }

    /**
     * Only logs in debug builds; the message shown to the caller is built separately in onError.
     */
    private void handleFailure(GetCredentialException e) {
        if (BuildConfig.DEBUG) Log.d(TAG, "Credential retrieval failed: " + e.getMessage());
    }

    /**
     * Runs on the UI thread, via onResult, and calls exactly one of success or failure on
     * requestCallback for every credential type.
     */
    private void handleSignIn(GetCredentialResponse result, Activity_Web.RequestCallback requestCallback) {
        // Handle the successfully returned credential.
        Credential credential = result.getCredential();

        // Passkey and password credentials are not turned into a sign-in; each is logged in debug
        // builds and reported as failure.
        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            if (BuildConfig.DEBUG) Log.d(TAG, "Passkey response JSON: " + responseJson);
            requestCallback.failure("unknown error");
        } else if (credential instanceof PasswordCredential) {
            PasswordCredential passwordCredential = (PasswordCredential) credential;
            String username = passwordCredential.getId();
            if (BuildConfig.DEBUG)
                Log.d(TAG, "Password credential - Username: " + username);
            requestCallback.failure("unknown error");
        } else if (credential instanceof CustomCredential) {
            CustomCredential customCredential = (CustomCredential) credential;
            // Only this type string marks a Google ID token, whose data bundle createFrom parses
            // into typed fields.
            if (customCredential.getType().equals("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) {
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(customCredential.getData());
                String googleIdToken = googleIdTokenCredential.getIdToken();
                String displayName = googleIdTokenCredential.getDisplayName();
                String familyName = googleIdTokenCredential.getFamilyName();
                String givenName = googleIdTokenCredential.getGivenName();
                String email = googleIdTokenCredential.getEmail();
                String id = googleIdTokenCredential.getEmail();
                if (BuildConfig.DEBUG) Log.d(TAG, "User Display Name: " + displayName);
                if (BuildConfig.DEBUG) Log.d(TAG, "User Family Name: " + familyName);
                if (BuildConfig.DEBUG) Log.d(TAG, "User Given Name: " + givenName);
                if (BuildConfig.DEBUG) Log.d(TAG, "User Email: " + email);
                if (BuildConfig.DEBUG) Log.d(TAG, "User Id: " + id);
                // Hands over the email, display name and raw ID token, tagged with the GOOGLE
                // login type, and passes an empty final argument.
                requestCallback.success(email, displayName, googleIdToken, id, SNSLoginType.GOOGLE, "");
            } else {
                String errorMessage = "Unexpected type of custom credential: " + customCredential.getType();
                requestCallback.failure(errorMessage);
            }
        } else {
            // Any credential class not matched above ends here, so the caller still gets a
            // callback carrying the class name.
            String errorMessage = "Unexpected type of credential: " + credential.getClass().getName();
            requestCallback.failure(errorMessage);
        }
    }

    public void shutdown() {
        executorService.shutdown();
    }

    public void signIn(GetSignInWithGoogleOption signInOption, Activity_Web.RequestCallback requestCallback) {
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addOption(signInOption)
                .build();

        // A null cancellation signal means this request cannot be cancelled from here once it
        // starts.
        credentialManager.getCredential(activityContext, request, null, executorService, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
            @Override
            public void onError(@NonNull GetCredentialException e) {
                handleFailure(e);
                // requestCallback is invoked on the UI thread rather than the executor thread,
                // keeping callers off the background thread.
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestCallback.failure("Credential retrieval failed: " + e.getMessage());
                    }
                });
            }

            @Override
            public void onResult(@NonNull GetCredentialResponse result) {
                // handleSignIn itself runs inside this UI-thread runnable, so its callbacks also
                // fire on the UI thread.
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleSignIn(result, requestCallback);
                    }
                });
            }
        });
    }
}
