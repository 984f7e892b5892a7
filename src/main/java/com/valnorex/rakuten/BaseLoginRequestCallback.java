/*
 * Handles responses to every login request that Activity_Base starts. Each callback first
 * dismisses the progress dialog, then routes on the server result code. Success codes hand the
 * payload to IntroSettingHelper and move on once it reports success. Code 2007 reloads the shared
 * web view, and other codes send the user to a login screen.
 */
package com.valnorex.rakuten;

import android.text.TextUtils;

import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.IntroSettingHelper;
import com.valnorex.rakuten.helper.WebViewHelper;
import com.valnorex.rakuten.utils.UtilLog;

import java.util.ArrayList;

class BaseLoginRequestCallback implements Connects.HttpCallback {
        final Activity_Base activity;
        final Globals globals;

        public BaseLoginRequestCallback(Activity_Base activity, Globals globals) {
            this.activity = activity;
            this.globals = globals;
        }

        @Override
        public void onHttpFinished( URLs url, ResponseBase result, String resultJsonData ) {

            activity.dismissViewProgress();

            UtilLog.info( "Result : " + result.result );

            IntroSettingHelper introSettingHelper = new IntroSettingHelper( activity );

            // 200 and 2030 both store the payload and set the auto-login flag on success. 200
            // opens the main screen only while an activity is visible. 2030 opens the agreement
            // page when agreement_list has entries and the main screen otherwise.
            switch ( result.result ) {
                case 200:
                    introSettingHelper.setIntroSettingListener(new IntroSettingHelper.IntroSettingListener() {
                        @Override
                        public void onSuccess() {

                            globals.prefs.setAutoLoginFlag( true );

                            if( MyApplication.isActivityVisible() ) {
                                Activity_Intro.moveMain( activity );
                            }
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                    introSettingHelper.setData( result, resultJsonData );
                    break;

                case 2030:
                    introSettingHelper.setIntroSettingListener( new IntroSettingHelper.IntroSettingListener() {
                        @Override
                        public void onSuccess() {
                            globals.prefs.setAutoLoginFlag( true );

                            ArrayList<String> agreement_list = globals.contents.agreement_list;

                            if( agreement_list == null || agreement_list.size() == 0 ) {
                                Activity_Intro.moveMain( activity );

                            } else {
                                activity.startActivity( Activity_Web.createCallIntentAgreement( activity ) );
                            }
                        }

                        @Override
                        public void onFail() {

                        }
                    } );
                    introSettingHelper.setData( result, resultJsonData );

                    break;
                case 2007:
                    // Reload the web view
                    if (Activity_Base.webViewHelper != null) {
                        activity.runOnUiThread( () -> Activity_Base.webViewHelper.view.reload() );
                    }
                    break;

                default:
                    // Any other code clears the auto-login flag, shows a failure toast with the
                    // server message and opens the login selection page.
                    activity.runOnUiThread( () -> handleAutoLoginFailure( globals, result, activity ) );
                    break;
            }

        }

        @Override
        public void onHttpFailed( URLs url, String errorMsg, String resultCode, ResponseBase result ) {

            activity.dismissViewProgress();

            UtilLog.info( "Failed" );

            if ( !TextUtils.isEmpty( errorMsg ) ) {
                globals.makeToastUIThread( activity, errorMsg );
            }

            // resultCode must be numeric text when non-empty, since it goes through
            // Integer.parseInt; an empty code only produces the toast.
            if ( !TextUtils.isEmpty( resultCode ) ) {

                int code = Integer.parseInt( resultCode );

                switch ( code ) {
                    // 2040 clears cookies and opens the ban page.
                    case 2040:
                        // BAN
                        activity.removeAllCookies();
                        activity.startActivity( Activity_Web.createBanAcount( activity ) );
                        break;
                    case 2007:
                        // Reload the web view
                        if (Activity_Base.webViewHelper != null) {
                            activity.runOnUiThread( () -> Activity_Base.webViewHelper.view.reload() );
                        }
                        break;
                    default:
                        // Other codes fall back according to the saved OAuth provider name.
                        activity.runOnUiThread( () -> handleLoginFailure( globals.prefs.getOAuthLoginType().name(), activity ) );
                        break;
                }
            }

        }

        @Override
        public void onHttpTimeout( URLs url, String errorMsg ) {

            activity.dismissViewProgress();

            UtilLog.info( "Timeout" );

            globals.makeToastUIThread( activity, errorMsg );

            // A timeout ends the activity after the toast.
            activity.finish();
        }

	private static void handleAutoLoginFailure( Globals globals, ResponseBase result, Activity_Base activity ) {
		globals.makeToast( MLString.localized( "#autologin_fail" ) + "\n" + result.message );
		globals.prefs.setAutoLoginFlag( false );
		activity.startActivity( Activity_Web.createCallIntentSelectLogin( activity ) );
	}

	/**
	 * A provider name containing COG clears cookies, opens the COG login page and finishes this
	 * activity; any other provider keeps the activity and opens login selection.
	 */
	private static void handleLoginFailure( String provider, Activity_Base activity ) {
		if (provider.contains("COG")) {
			activity.removeAllCookies();
			activity.startActivity( Activity_Web.createCallIntentCOGLogin( activity ) );
			activity.finish();
		} else {
			activity.removeAllCookies();
			activity.startActivity( Activity_Web.createCallIntentSelectLogin( activity ) );
		}
	}
}
