/*
 * Sets up the video stream player and binds it to its surface. The first surfaceChanged builds a
 * MediaPlayer in activity.mVideoStreamPlayer, configures it from InfoHelper's issued auth data,
 * registers listeners and prepares it. Later calls only rebind the display. The info listener
 * tracks runs of stream timeouts: it updates the connection icon and raises an alert at the tenth.
 * Info code 4 hides the progress view instead.
 */
package com.valnorex.rakuten;

import android.view.SurfaceHolder;
import android.widget.Toast;

import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.InfoHelper;
import com.valnorex.rakuten.shared.PLAY_STATUS;

import escape.media.MediaPlayer;

import java.util.Date;

class VideoStreamSurfaceCallback implements SurfaceHolder.Callback
{
    final Activity_Game activity;
    
    public VideoStreamSurfaceCallback(final Activity_Game activity) {
        this.activity = activity;
    }
    
    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
        try {
            // A later surfaceChanged reuses the player the activity already holds and only points
            // it at the new holder.
            if (activity.mVideoStreamPlayer != null) {
                activity.mVideoStreamPlayer.setDisplay(surfaceHolder);
                return;
            }
            activity.mVideoStreamPlayer = new MediaPlayer(activity.getBaseContext());
            activity.mVideoStreamPlayer.setStreamingIP(InfoHelper.instance.issueAuthData.keepalive_ip);
            // Integer.parseInt throws NumberFormatException on a non-numeric port, and that
            // exception falls to the catch below.
            activity.mVideoStreamPlayer.setStreamingPort(Integer.parseInt(InfoHelper.instance.issueAuthData.keepalive_port));
            activity.mVideoStreamPlayer.setAuth(InfoHelper.instance.issueAuthData.auth_key);
            activity.mVideoStreamPlayer.setHolePunch();
            activity.mVideoStreamPlayer.setOnPreparedListener(player -> {
                activity.mVideoStreamPlayer.start();
            });
            activity.mVideoStreamPlayer.setOnErrorListener((player, what, extra) -> {
                return false;
            });
            activity.mVideoStreamPlayer.setOnInfoListener((player, what, extra) -> {
                if (what != 4) {
                    if (what == 99) {
                        // Count stream timeouts that follow each other within about a second
                        final Date now = new Date();
                        final double elapsed = activity.diffSeconds(activity.m_timeoutLast, now);
                        // Timeouts less than 1.1 s apart extend the run; otherwise the count
                        // restarts at 1. For example, after a pause, timeouts at 0.0, 0.9 and 1.8
                        // s give counts 1, 2 and 3.
                        if (elapsed < 1.1) {
                            activity.m_timeoutCount += 1;
                        }
                        else {
                            activity.m_timeoutCount = 1;
                        }
                        activity.networkHandler.sendEmptyMessageDelayed(0, 1000L);
                        final int count = activity.m_timeoutCount;
                        // Equality checks make each step fire once per run, at the 2nd, 5th and
                        // 10th timeout. Counts past 10 change nothing.
                        if (count == 2) {
                            activity.setMultiLangImage(activity.icon_connection, "@icon_connection_nor");
                        }
                        else if (count == 5) {
                            activity.setMultiLangImage(activity.icon_connection, "@icon_connection_bad");
                        }
                        else if (count == 10 && GameHelper.INSTANCE.getPlayStatus() != PLAY_STATUS.PRIZE && !activity.IS_NO_STOCK) {
                            // This also drops the delayed message queued just above, before the
                            // alert is shown.
                            activity.networkHandler.removeCallbacksAndMessages(null);
                            activity.didShowAlert(2);
                        }
                        // The time is stored after the checks, so the next timeout is measured
                        // against this one.
                        activity.m_timeoutLast = now;
                    }
                }
                else {
                    activity.dismissViewProgress();
                    if (activity.instantUIHandler != null && activity.currentHandlePostRunnable != null) {
                        activity.instantUIHandler.removeCallbacks(activity.currentHandlePostRunnable);
                    }
                }
                return false;
            });
            activity.mVideoStreamPlayer.setOnCompletionListener(player -> {
            });
            activity.mVideoStreamPlayer.setOnBufferingUpdateListener((player, percent) -> {
            });
            activity.mVideoStreamPlayer.setOnSeekCompleteListener(player -> {
            });
            activity.mVideoStreamPlayer.setOnVideoSizeChangedListener((player, videoWidth, videoHeight) -> {
            });
            activity.mVideoStreamPlayer.setDisplay(surfaceHolder);
            // All listeners are registered before preparing, so the prepared callback that starts
            // playback is already in place.
            activity.mVideoStreamPlayer._prepare();
        }
        catch (final Exception ex) {
            Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
            activity.CloseHandler(false);
        }
    }
    
    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
    }
    
    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
    }
}
