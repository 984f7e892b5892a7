package com.valnorex.rakuten;

import com.valnorex.rakuten.shared.ReserveStatusCallback;

import escape.media.MediaPlayer;

/**
 * One object fills three callback roles. owner must be Activity_Main for onClickMoveDai and
 * VideoStreamSurfaceCallback for the player callbacks, or the casts throw.
 */
public final class MediaEventListener implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, ReserveStatusCallback {
    public final Object owner;

    public MediaEventListener(final Object callback) {
        owner = callback;
    }

    @Override
    public void onClickMoveDai() {
        Activity_Main.invokeReserveCallbackLambda((Activity_Main) owner);
    }

    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        // The handler's boolean goes back to the player unchanged.
        return VideoStreamSurfaceCallback.handleInfo((VideoStreamSurfaceCallback) owner, mp, what, extra);
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        VideoStreamSurfaceCallback.startPlayback((VideoStreamSurfaceCallback) owner, mp);
    }
}
