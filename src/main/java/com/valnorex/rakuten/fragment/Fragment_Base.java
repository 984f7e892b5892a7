/*
 * Base fragment that, in onCreate, caches the host Activity_Base, its Globals instance and the
 * input method manager for subclasses. Subclasses override the back and resume hooks.
 */
package com.valnorex.rakuten.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.global.Globals;

public class Fragment_Base extends Fragment {
	public Activity_Base activity;
	public Globals globals;
	public InputMethodManager imm;

	/**
	 * Set by subclasses when a resume arrives before their views exist; onResumeFragment clears
	 * it.
	 */
	protected boolean needOnResume = false;

	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		activity = (Activity_Base)getActivity();
   		globals = Globals.getInstance(activity);
   		imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	public void onResumeFragment(){
		needOnResume = false;
	}

	public void onPauseFragment() {

	}
}
