/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null".
 */
package com.valnorex.rakuten.utils;

import android.util.Log;

/**
 * Debug log output.
 */
public class UtilLog {
	private static final String TAG = "rakuten";

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	// 呼び出し元のメソッドを出力する
	public static void printCaller(String msg) {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		// trace[0] is printCaller and trace[1] is the method that called it, so index 2 is that
		// method's own caller. Shorter stacks print "?".
		Log.d(TAG, msg + " <- " + (trace.length > 2 ? trace[2].toString() : "?"));
	}
}
