/*
 * Handles an incoming link: it first clears the stored wake-up URI and keeps the new one only when
 * the link's host equals the server_domain string resource. It then closes itself, opening the
 * splash screen first when the user is not logged in.
 */
package com.valnorex.rakuten;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import android.app.Activity;

import com.valnorex.rakuten.global.GlobalData;

/**
 * 　アプリリンク用アクティビティ
 *
 */
public class Activity_Applink extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.getAction();
        Uri uri = intent.getData();
        uri.toString();
        uri.getHost();
        
        // Uriを保持しておく
        GlobalData globalData = MyApplication.getInstance().getGlobalData();
        // Clearing happens first, so a URI left from an earlier link never survives when this
        // link's host is rejected.
        globalData.setWakeupUli(null);

        String host = uri.getHost();
                
        // A URI with no host fails the null check and falls to finish(), leaving the stored URI
        // null.
        if(host != null && host.equals(getString(R.string.server_domain))){
        	// 自サーバのドメインの場合のみ処理
        	globalData.setWakeupUli(uri);

        	// Once logged in, the activity does nothing but close; the URI stays in GlobalData for
        	// whatever reads it next.
        	if(globalData.isLogin()){
        		// ログイン済みなら転送用にそのまま終了する。
            	finish();
            	return;
        	}
        	
        	// ログイン前なら使用するデータとしてIntentを受け取ったことを識別しておく(ログイン処理へ)
        	Intent data = new Intent(this, Activity_Splash.class );
        	startActivity(data);
        	finish();
        	return;
        }
        finish();        
	}
	
	
}
