/*
 * Lets the user drag a top layout downward to close the activity. setTitleView hooks a
 * ViewVerticalScrollObserverHelper to the title view with this object as listener; while dragging,
 * topLayout follows the total drag, and on release it either slides off the bottom and finishes
 * the activity or springs back to its place. Drags do nothing until setTopLayout has given a view.
 */
package com.valnorex.rakuten.helper;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnorex.rakuten.global.Globals;

@SuppressLint("NewApi")
public class VerticalFollowFingerHelper implements ViewVerticalScrollObserverHelper.OnViewVerticalScrollListener
{

	private Activity activity;
	private View backBtn;
	private View topLayout;
	private final TimeInterpolator overInterpolator = new OvershootInterpolator(1.0f);
	private final TimeInterpolator accInterpolator = new AccelerateInterpolator();
	private Globals globals;
	/**
	 * Set to false once the closing slide starts.
	 */
	public boolean isNormallyFinished = true;

	public VerticalFollowFingerHelper(Activity context)
	{
		activity = context;
        globals = Globals.getInstance(activity);
	}

	private void rotateArrow(boolean toUp)
	{
		if (backBtn == null)
		{
			return;
		}
		backBtn.setPivotX(backBtn.getWidth() / 2);
		backBtn.setPivotY(backBtn.getHeight() / 2);

		if (toUp)
		{
			// animate rotate arrow
			backBtn.animate().rotation(-90).setDuration(300).setInterpolator(accInterpolator);
		}
		else
		{
			// animate rotate arrow back
			backBtn.animate().rotation(0).setDuration(300).setInterpolator(accInterpolator);
		}
	}

	private void scrollDown()
	{
		if (topLayout == null)
		{
			return;
		}
		isNormallyFinished = false;
		// Moving by the layout's own height puts it just below its place, off screen; the activity
		// finishes when the slide ends.
		topLayout.animate()
				.translationY(topLayout.getHeight())
				.setInterpolator(accInterpolator)
				.setListener(new Animator.AnimatorListener()
				{

					@Override
					public void onAnimationStart(Animator animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{
					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						activity.finish();
					}

					@Override
					public void onAnimationCancel(Animator animation)
					{
					}
				});
	}

	@Override
	public void onScrollChanged(View v, int delta, int sumDelta)
	{
		if (topLayout == null)
		{
			return;
		}
		// A total drag of 0 turns the arrow upward.
		if (sumDelta == 0)
		{
			rotateArrow(true);
		}
		topLayout.setTranslationY(sumDelta);
	}

	@Override
	public void onScrollFinished(View v, int sumDelta)
	{
		if (topLayout == null)
		{
			return;
		}
		// The drag must pass a fifth of the screen height to close; on a 2000 px screen that is
		// more than 400 px.
		if (sumDelta > globals.methods.getScreenHeight() / 5)
		{
		    scrollDown();
		}
		else
		{
			rotateArrow(false);
			// The overshoot curve lets the layout bounce slightly past 0 before it settles.
			topLayout.animate().setDuration(300).translationY(0).setInterpolator(overInterpolator);
		}
	}

	@Override
	public void onScrollOvered(View v, int sumDelta)
	{

	}

	/**
	 * Only LinearLayout and RelativeLayout views get the listener; any other view is ignored.
	 */
	public void setTitleView(View v)
	{
		if (v instanceof LinearLayout)
		{
			LinearLayout linearLayout = (LinearLayout) v;
			new ViewVerticalScrollObserverHelper(linearLayout).setOnViewScrollListener(this);
		}
		else if (v instanceof RelativeLayout)
		{
			RelativeLayout relativeLayout = (RelativeLayout) v;
			new ViewVerticalScrollObserverHelper(relativeLayout).setOnViewScrollListener(this);
		}
	}

	public void setTopLayout(View v)
	{
		topLayout = v;
	}

}
