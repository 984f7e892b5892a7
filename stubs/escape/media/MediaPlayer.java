// Stand-in for the escape.media streaming video player (the live machine stream cannot be had
// here): a renderer that opens no stream and draws nothing, but reports "prepared" after
// _prepare() and the first frame (info 4) after the first start(), through the app's listeners
// on the main thread.
package escape.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    /** Info code: the first picture of the stream is shown. */
    static final int INFO_FIRST_FRAME = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private boolean prepared;
    private boolean firstFrameShown;

    public MediaPlayer(Context context) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    /**
     * The address, port, auth and hole punch are ignored: no connection is made, so nothing is
     * ever drawn on the display.
     */
    public void setStreamingIP(String ip) {
    }

    public void setStreamingPort(int port) {
    }

    public void setAuth(String auth) {
    }

    public void setHolePunch() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /**
     * The listener is not kept, so no error is ever reported, not even for a wrong address or
     * auth, where a player that really connects would report one through it.
     */
    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void _prepare() {
        handler.post(() -> {
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    public void start() {
        if (!prepared || firstFrameShown) {
            return;
        }
        firstFrameShown = true;
        handler.post(() -> {
            if (onInfoListener != null) {
                onInfoListener.onInfo(this, INFO_FIRST_FRAME, 0);
            }
        });
    }

    public void pause() {
    }

    public void stop() {
        prepared = false;
    }

    public void release() {
        prepared = false;
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onInfoListener = null;
    }
}
