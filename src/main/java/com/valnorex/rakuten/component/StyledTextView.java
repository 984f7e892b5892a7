package com.valnorex.rakuten.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView used by the layouts for styled labels and text buttons.
 */
public class StyledTextView extends AppCompatTextView {
	public StyledTextView(Context context) {
		super(context);
	}

	public StyledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
