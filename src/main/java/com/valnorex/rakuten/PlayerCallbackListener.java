/*
 * Stateless adapter that lets one object act as the media player's error, completion, buffering,
 * seek and size listener and as two app callbacks, forwarding each call with its arguments
 * unchanged to a static method. Player events go to VideoStreamSurfaceCallback, the InfoHelper
 * creation event goes to Activity_Base, and the campaign booth result goes to Activity_Main.
 */
package com.valnorex.rakuten;

import com.valnorex.rakuten.shared.InfoHelper;
import com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager;

import escape.media.MediaPlayer;

public final class PlayerCallbackListener implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        InfoHelper.InfoHelperCreatedCallback, ServiceListManager.CampaignBoothListCallback {
    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        VideoStreamSurfaceCallback.logInfoEvent(mp, percent);
    }

    @Override
    public void onInfoHelperCreated() {
        Activity_Base.initGameHelperIfCreated();
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        VideoStreamSurfaceCallback.logPrepared(mp);
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // The handler's boolean is returned to the player unchanged.
        return VideoStreamSurfaceCallback.ignoreError(mp, what, extra);
    }

    @Override
    public void onResult(final Boolean success) {
        // The Boolean is passed on without unboxing, so a null result reaches the handler as null.
        Activity_Main.invokeOnCreateLambda(success);
    }

    @Override
    public void onSeekComplete(final MediaPlayer mp) {
        VideoStreamSurfaceCallback.logCompletion(mp);
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        VideoStreamSurfaceCallback.logVideoSizeChanged(mp, width, height);
    }
}
