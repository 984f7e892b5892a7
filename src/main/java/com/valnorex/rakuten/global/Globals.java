/*
 * Bundles the shared helpers for network, animations, methods, prefs and content behind a lazily
 * created singleton, and shows long toasts. The string toast paths strip both a literal
 * backslash-n sequence and real newline characters before showing the text. The UI-thread variants
 * post through runOnUiThread when given an Activity, and through a main-looper Handler otherwise,
 * so they can be called from background threads.
 */
package com.valnorex.rakuten.global;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Globals {
	private Context context;
	private static Globals mInstance;

	public boolean popup_news;
	public Connects connects;
	public Anims anims;
	public Methods methods;
	public Prefs prefs;
	public Contents contents;

	/**
	 * Each instance builds its own Connects, Anims, Methods and Contents but shares the Prefs
	 * singleton.
	 */
	public Globals(Context context) {
		this.context = context;
		connects = new Connects();
		anims = new Anims(context);
		methods = new Methods(context);
		prefs = Prefs.getInstance();
		contents = new Contents();
	}
	
	public void makeToast(String text) {
		// Empty text shows nothing.
		if (text.equals("")) {
			return;
		}
		// Removes the two-character sequence of backslash plus n as well as real newlines, so a
		// server text of a\nb shows as ab.
		text = text.replace("\\n", "");
		text = text.replace("\n", "");
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}


	public void makeToast(final int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public void makeToastUIThread(final Context activity, final String text) {
		if (text.equals("")) {
			return;
		}
		if (activity instanceof Activity) {
			((Activity) activity).runOnUiThread(() -> showToastOnActivity((Activity) activity, text));
		} else {
			// Activity 以外はメインスレッドの Handler 経由で表示する
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(() -> showToastOnContext(activity, text));
		}
	}

	public void makeToastUIThread(final Context activity, final int resId) {
		if (activity instanceof Activity) {
			((Activity) activity).runOnUiThread(() -> showToastResId(activity, resId));
		} else {
			new Handler(Looper.getMainLooper()).post(() -> showToastResId(activity, resId));
		}
	}
	
	/**
	 * The context from the first call is kept for the life of the singleton; any context passed
	 * later is ignored.
	 */
	public static Globals getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Globals(context);
		}
		return mInstance;
	}

	public static void showToastOnContext(Context cxt, String message){
		toastTextOnContext(cxt,message);
	}
	public static void showToastOnActivity(Activity act, String message){
		toastTextOnActivity(act,message);
	}

	public static void showToastResId(Context cxt, int rId){
		toastResIdOnContext(cxt,rId);
	}

	private static void toastTextOnContext(Context context, String text){
		text = text.replace("\\n", "");
		text = text.replace("\n", "");
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	private static void toastTextOnActivity(Context activity, String text){
		text = text.replace("\\n", "");
		text = text.replace("\n", "");

		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	private static void toastResIdOnContext(Context context, int resId){
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

}
