/*
 * Shows a single overlay card over the resumed activity: a full-screen wrapper holding a card with
 * an optional title, spinner and description that can cycle through several texts. show, complete
 * and hide only post to the main looper, so calls from any thread run there in order, and the
 * perform methods build, update or fade the views. initialize must run first: its lifecycle
 * callbacks keep currentActivity on the resumed activity and drop the overlay when its activity is
 * destroyed. Each show or complete draws a new currentTimerID, and expireTimer hides only for a
 * matching ID, so an old auto-dismiss cannot close a newer card.
 */
package com.valnorex.rakuten.shared;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ModalHelper {
    /**
     * Card padding and width are in dp, scaled by display density when built; e.g. 24 dp at
     * density 2.0 is 48 px.
     */
    private static final int CONTAINER_PADDING_DP = 24;
    private static final int CONTAINER_WIDTH_DP = 280;
    private static final long DESCRIPTION_ANIMATION_INTERVAL = 1500;
    private static ModalHelper instance;
    /**
     * Resumed activity, kept by the lifecycle callbacks; while it is null, performShow does
     * nothing.
     */
    private Activity currentActivity;
    private LinearLayout containerLayout;
    private TextView titleTextView;
    TextView descriptionTextView;
    private ProgressBar progressBar;
    private CardView modalView;
    private FrameLayout modalWrapper;
    private Handler autoDismissHandler;
    private Runnable autoDismissRunnable;
    Handler descriptionHandler;
    private Runnable descriptionRunnable;
    /**
     * Copy of the last non-empty description list; DescriptionRotation indexes it with
     * currentDescriptionIndex, which performShow resets to 0.
     */
    List<String> descriptionTexts = new ArrayList<>();
    int currentDescriptionIndex = 0;
    /**
     * Identifies the latest show or complete; performHide clears it to null so no pending expiry
     * matches.
     */
    private UUID currentTimerID;
    /**
     * Every public show, complete and hide posts its work here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    private TextView createDescriptionTextView(Activity activity, String description) {
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(description);
        textView.setTextSize(14.0f);
        textView.setTextColor(activity.getColor(android.R.color.white));
        // 0.9 is the resting alpha that setDescriptionText and the rotation fade back to.
        textView.setAlpha(0.9f);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Builds the wrapper, card and vertical container, nested in that order, and stores each in a
     * field; performShow attaches the result to the window afterwards.
     */
    private void createModalView(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (CONTAINER_PADDING_DP * density);

        this.modalWrapper = new FrameLayout(activity);
        this.modalWrapper.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.modalWrapper.setBackgroundColor(-2147483648);
        // A clickable wrapper consumes taps outside the card, so they don't reach the views behind
        // the overlay.
        this.modalWrapper.setClickable(true);
        this.modalWrapper.setFocusable(true);
        // Starts transparent; performShow sets alpha 1 directly or fades it in with
        // showWithAnimation.
        this.modalWrapper.setAlpha(0.0f);

        this.modalView = new CardView(activity, null);
        // 280 dp wide, e.g. 840 px at density 3.0, and centred; height follows the content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (CONTAINER_WIDTH_DP * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        this.modalView.setLayoutParams(layoutParams);
        this.modalView.setRadius(density * 12.0f);
        this.modalView.setCardElevation(density * 12.0f);
        this.modalView.setCardBackgroundColor(activity.getColor(android.R.color.black));

        this.containerLayout = new LinearLayout(activity);
        this.containerLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.containerLayout.setOrientation(LinearLayout.VERTICAL);
        this.containerLayout.setPadding(padding, padding, padding, padding);
        this.containerLayout.setGravity(Gravity.CENTER);

        this.modalView.addView(this.containerLayout);
        this.modalWrapper.addView(this.modalView);
    }

    private ProgressBar createProgressBar(Activity activity) {
        ProgressBar progressBar = new ProgressBar(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) (density * 16.0f);
        progressBar.setLayoutParams(layoutParams);
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setTint(activity.getColor(android.R.color.white));
        }
        return progressBar;
    }

    private TextView createTitleTextView(Activity activity, String title) {
        TextView textView = new TextView(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) (density * 16.0f);
        textView.setLayoutParams(layoutParams);
        textView.setText(title);
        textView.setTextSize(17.0f);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextColor(activity.getColor(android.R.color.white));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Removes the overlay at once with no animation, nulls every view field so the setters below
     * do nothing until the next show, and cancels both timers; currentTimerID is left as it was.
     */
    private void dismissImmediate() {
        FrameLayout frameLayout = this.modalWrapper;
        if (frameLayout != null && (frameLayout.getParent() instanceof ViewGroup)) {
            ((ViewGroup) this.modalWrapper.getParent()).removeView(this.modalWrapper);
        }
        this.modalWrapper = null;
        this.modalView = null;
        this.containerLayout = null;
        this.titleTextView = null;
        this.descriptionTextView = null;
        this.progressBar = null;
        stopAllTimers();
    }

    /**
     * Static forwarders expose the private operations to code outside the instance, taking the
     * target ModalHelper as the first argument.
     */
    public static void updateDescriptionText(ModalHelper modalHelper, String text) {
        modalHelper.setDescriptionText(text);
    }

    public static void dismissNow(ModalHelper modalHelper) {
        modalHelper.dismissImmediate();
    }

    public static void hideProgressBar(ModalHelper modalHelper) {
        modalHelper.hideProgress();
    }

    public static void updateTitleText(ModalHelper modalHelper, String text) {
        modalHelper.setTitleText(text);
    }

    public static void runComplete(ModalHelper modalHelper, String title, String description, Double timeout) {
        modalHelper.completeNow(title, description, timeout);
    }

    public static void onAutoDismissTimeout(ModalHelper modalHelper, UUID uuid) {
        modalHelper.expireTimer(uuid);
    }

    public static void runHide(ModalHelper modalHelper) {
        modalHelper.performHide();
    }


    /**
     * Lazily creates the shared instance on the first call; later calls return the same object.
     */
    public static ModalHelper getInstance() {
        if (instance == null) {
            synchronized (ModalHelper.class) {
                if (instance == null) {
                    instance = new ModalHelper();
                }
            }
        }
        return instance;
    }


    private void completeNow(String title, String description, Double timeout) {
        performComplete(title, description, timeout);
    }

    private void hideProgress() {
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the new title and fades it back to full alpha over 150 ms, after performComplete has
     * faded it to 0; does nothing once the title view is gone.
     */
    private void setTitleText(String text) {
        TextView textView = this.titleTextView;
        if (textView != null) {
            textView.setText(text);
            this.titleTextView.animate().alpha(1.0f).setDuration(150L).start();
        }
    }

    private void setDescriptionText(String text) {
        TextView textView = this.descriptionTextView;
        if (textView != null) {
            textView.setText(text);
            this.descriptionTextView.animate().alpha(0.9f).setDuration(150L).start();
        }
    }

    /**
     * E.g. show draws ID A and schedules expiry with A; a later complete draws B, so the expiry
     * for A finds B current and is ignored.
     */
    private void expireTimer(UUID timerId) {
        if (this.currentTimerID != null && this.currentTimerID.equals(timerId)) {
            hide();
        }
    }

    /**
     * Updates the card in place: cancels rotation and any pending dismiss, fades the spinner over
     * 300 ms and the title and description over 150 ms each to 0; a null title or description
     * keeps the old one. The new ID is stored before any timer starts.
     */
    private void performComplete(String title, String description, Double timeout) {
        UUID timerId = UUID.randomUUID();

        this.currentTimerID = timerId;
        stopAllTimers();
        if (this.progressBar != null) {
            this.progressBar.animate().alpha(0.0f).setDuration(300L).withEndAction(new ModalHelperIntRunnable(this, 2)).start();
        }
        if (title != null && this.titleTextView != null) {
            this.titleTextView.animate().alpha(0.0f).setDuration(150L).withEndAction(new ModalHelperStringRunnable(this, title, 0)).start();
        }
        if (description != null && this.descriptionTextView != null) {
            this.descriptionTextView.animate().alpha(0.0f).setDuration(150L).withEndAction(new ModalHelperStringRunnable(this, description, 1)).start();
        }
        // Null, or a timeout of 0 or less, schedules no auto-dismiss.
        if (timeout != null && timeout.doubleValue() > 0.0d) {
            startAutoDismissTimer(timeout.doubleValue(), timerId);
        }
    }

    /**
     * Clearing currentTimerID first makes every pending expiry fail to match. The wrapper fades
     * and the card shrinks to 0.9 over 300 ms; isHidden stays false until the wrapper is detached
     * from its parent.
     */
    private void performHide() {
        this.currentTimerID = null;
        stopAllTimers();
        FrameLayout frameLayout = this.modalWrapper;
        if (frameLayout != null) {
            frameLayout.animate().alpha(0.0f).setDuration(300L).setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(new ModalHelperIntRunnable(this, 1)).start();
        }
        CardView cardView = this.modalView;
        if (cardView != null) {
            cardView.animate().scaleX(0.9f).scaleY(0.9f).setDuration(300L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
    }

    /**
     * Nothing happens without a resumed activity. Otherwise the previous overlay is torn down
     * synchronously and a fresh one is built, so back-to-back shows leave one card.
     */
    private void performShow(String title, List<String> description, boolean progressBarVisible, boolean isAnimated, Double dismissTimeout) {
        Activity activity = this.currentActivity;
        if (activity != null) {
            UUID timerId = UUID.randomUUID();

            this.currentTimerID = timerId;
            stopAllTimers();
            this.currentDescriptionIndex = 0;
            dismissImmediate();
            createModalView(this.currentActivity);
            LinearLayout linearLayout = this.containerLayout;
            if (linearLayout != null) {
                linearLayout.removeAllViews();
            }
            // A null or empty title adds no title view, and later title updates then do nothing.
            if (title != null && !title.isEmpty()) {
                this.titleTextView = createTitleTextView(this.currentActivity, title);
                this.containerLayout.addView(this.titleTextView);
            }
            if (progressBarVisible) {
                this.progressBar = createProgressBar(this.currentActivity);
                this.containerLayout.addView(this.progressBar);
            }
            // The list is copied, so later changes by the caller don't reach the rotation; a null
            // or empty list adds no description. Rotation starts only with two or more texts.
            if (description != null && !description.isEmpty()) {
                this.descriptionTexts = new ArrayList<>(description);
                this.descriptionTextView = createDescriptionTextView(this.currentActivity, description.get(0));
                this.containerLayout.addView(this.descriptionTextView);
                if (description.size() > 1) {
                    startDescriptionAnimation();
                }
            }
            // The overlay is attached only if the content view is a FrameLayout; otherwise the
            // card is built but never shown, and isHidden stays true.
            View contentView = this.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView instanceof FrameLayout) {
                ((FrameLayout) contentView).addView(this.modalWrapper);
            }
            if (isAnimated) {
                showWithAnimation();
            } else {
                this.modalWrapper.setAlpha(1.0f);
            }
            // The timeout is in seconds, e.g. 2.5 posts the expiry after 2500 ms.
            if (dismissTimeout != null && dismissTimeout.doubleValue() > 0.0d) {
                startAutoDismissTimer(dismissTimeout.doubleValue(), timerId);
            }
        }
    }

    /**
     * Fades the wrapper from 0 to 1 and grows the card from 0.8 to 1 over 400 ms, the card with a
     * slight overshoot (tension 0.7).
     */
    private void showWithAnimation() {
        FrameLayout frameLayout = this.modalWrapper;
        if (frameLayout == null || this.modalView == null) {
            return;
        }
        frameLayout.animate().alpha(1.0f).setDuration(400L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        this.modalView.setScaleX(0.8f);
        this.modalView.setScaleY(0.8f);
        this.modalView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(400L).setInterpolator(new OvershootInterpolator(0.7f)).start();
    }

    /**
     * Fractional seconds become whole milliseconds by truncation. Each caller runs stopAllTimers
     * first, since these fields are overwritten and an earlier runnable could no longer be
     * removed.
     */
    private void startAutoDismissTimer(double seconds, UUID timerId) {
        this.autoDismissHandler = new Handler(Looper.getMainLooper());
        ModalHelperObjectRunnable objectRunnable = new ModalHelperObjectRunnable(1, this, timerId);

        this.autoDismissRunnable = objectRunnable;
        this.autoDismissHandler.postDelayed(objectRunnable, (long) (seconds * 1000.0d));
    }

    private void startDescriptionAnimation() {
        this.descriptionHandler = new Handler(Looper.getMainLooper());
        this.descriptionRunnable = new DescriptionRotation(this);
        // DescriptionRotation reposts itself while descriptionHandler is non-null.
        this.descriptionHandler.postDelayed(this.descriptionRunnable, DESCRIPTION_ANIMATION_INTERVAL);
    }

    /**
     * Nulling descriptionHandler also stops a rotation that is mid-run, because
     * DescriptionRotation reposts only while the field is non-null.
     */
    private void stopAllTimers() {
        Runnable runnable = this.descriptionRunnable;
        if (runnable != null && this.descriptionHandler != null) {
            this.descriptionHandler.removeCallbacks(runnable);
        }
        this.descriptionHandler = null;
        this.descriptionRunnable = null;
        Runnable runnable2 = this.autoDismissRunnable;
        if (runnable2 != null && this.autoDismissHandler != null) {
            this.autoDismissHandler.removeCallbacks(runnable2);
        }
        this.autoDismissHandler = null;
        this.autoDismissRunnable = null;
    }

    /**
     * Queues a completion on the main looper; the timeout is in seconds, and null or 0 means no
     * auto-dismiss.
     */
    public void complete(String title, String description, Double timeout) {
        this.mainHandler.post(() -> completeNow(title, description, timeout));
    }


    /**
     * Posts the hide request, queued after any show or complete posted earlier from the same
     * thread.
     */
    public void hide() {
        this.mainHandler.post(new ModalHelperIntRunnable(this, 0));
    }

    /**
     * Call once with the Application before showing; each call registers another set of callbacks.
     */
    public void initialize(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // When the current activity is destroyed, the reference is cleared and the overlay
                // is removed without animation.
                if (ModalHelper.this.currentActivity == activity) {
                    ModalHelper.this.currentActivity = null;
                    ModalHelper.this.dismissImmediate();
                } else if (ModalHelper.this.modalWrapper != null && ModalHelper.this.modalWrapper.getContext() == activity) {
                    // A paused activity is no longer current, but its overlay is still attached.
                    ModalHelper.this.dismissImmediate();
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                // Pause only drops the reference and leaves the overlay attached; a show that runs
                // before the next resume does nothing.
                if (ModalHelper.this.currentActivity == activity) {
                    ModalHelper.this.currentActivity = null;
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Any resumed activity becomes the target of the next show, whether or not it
                // holds the current overlay.
                ModalHelper.this.currentActivity = activity;
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }
        });
    }

    /**
     * True before any show, after dismissImmediate, and when the wrapper was never attached; still
     * false while the hide fade plays.
     */
    public boolean isHidden() {
        FrameLayout frameLayout = this.modalWrapper;
        return frameLayout == null || frameLayout.getParent() == null;
    }

    /**
     * dismissTimeout is in seconds; null, or a value of 0 or less, schedules no auto-dismiss.
     */
    public void show(String title, List<String> description, boolean progressBarVisible, boolean isAnimated, Double dismissTimeout) {
        this.mainHandler.post(() -> performShow(title, description, progressBarVisible, isAnimated, dismissTimeout));
    }

    public void complete(String title, String description) {
        complete(title, description, Double.valueOf(2.0d));
    }

    public void show(String title, List<String> description, boolean progressBarVisible) {
        show(title, description, progressBarVisible, true, null);
    }

    /**
     * One rotation step, run on the main looper: advances the index with wrap-around, fades the
     * current text out over 300 ms, and reposts itself after DESCRIPTION_ANIMATION_INTERVAL.
     */
    static class DescriptionRotation implements Runnable {
        final ModalHelper modalHelper;

        public DescriptionRotation(ModalHelper modalHelper) {
            this.modalHelper = modalHelper;
        }

        public static void updateRotatingText(DescriptionRotation rotation, String str) {
            rotation.setRotatingText(str);
        }

        /**
         * Sets the next text and fades it back to 0.9 over 300 ms; does nothing once the
         * description view is gone.
         */
        private void setRotatingText(String str) {
            if (this.modalHelper.descriptionTextView != null) {
                this.modalHelper.descriptionTextView.setText(str);
                this.modalHelper.descriptionTextView.animate().alpha(0.9f).setDuration(300L).start();
            }
        }

        @Override
        public void run() {
            // E.g. with three texts, the index runs 1, 2, 0, 1 from the reset value 0.
            this.modalHelper.currentDescriptionIndex = (this.modalHelper.currentDescriptionIndex + 1) % this.modalHelper.descriptionTexts.size();
            String str = this.modalHelper.descriptionTexts.get(this.modalHelper.currentDescriptionIndex);
            if (this.modalHelper.descriptionTextView != null) {
                this.modalHelper.descriptionTextView.animate().alpha(0.0f).setDuration(300L).withEndAction(new ModalHelperObjectRunnable(0, this, str)).start();
            }
            if (this.modalHelper.descriptionHandler != null) {
                this.modalHelper.descriptionHandler.postDelayed(this, DESCRIPTION_ANIMATION_INTERVAL);
            }
        }
    }
}
