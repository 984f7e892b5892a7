/*
 * Plays background music, sound effects and vibration for the app, and steps the music stream
 * volume. playGamer and playViewer record the chosen music in NOW_PLAY_BGM and call a proc method,
 * which plays a cached file, plays a bundled asset when the url is empty, or starts downloadFile;
 * the download callback posts back through onRSSCacheOK or onRSSCacheFail to play the music if it
 * is still the one chosen. All effects share effectPlayer, so starting one releases the last,
 * while the joystick loop has its own player. The flags is_down_stop and is_play_sound are shared
 * between the play and stop methods and decide what the stop calls end and whether
 * playJoyStickEffect runs.
 */
package com.valnorex.rakuten.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.utils.UtilLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SoundHelper
{
	/**
	 * Background music player, released and rebuilt by every proc method call and set to null by
	 * stopAll.
	 */
	private MediaPlayer mediaPlayer;
    /**
     * Single player shared by every play*Effect method, so only one of those effects sounds at a
     * time.
     */
    private MediaPlayer effectPlayer;
    /**
     * Looping joystick sound, kept apart from effectPlayer so the two can overlap.
     */
    private MediaPlayer joystickPlayer;

	private final Context context;
    private AudioManager am;
    private Vibrator vibe;
    private final Globals globals;

    private SparseArray<Integer> soundPoolMap;

    /**
     * Stream level saved by setMuteVolume for restoreVolume to put back.
     */
    public int volBeforeMute = 0;

    /**
     * isButtonDown keeps vibrateRunnable rescheduling itself; is_yWaiting makes the next
     * nextStepStop call only clear the flag instead of stopping anything.
     */
    public boolean isButtonDown = false,
                                    is_yWaiting = false;

    /**
     * Created with no looper argument, so it runs on the thread that built this object; the
     * download callbacks post through it so the players are only touched on that thread.
     */
    private final Handler timerHandler = new Handler();
    /**
     * Checks every 50 ms while the button is held; once isButtonDown is false it cancels the
     * repeating vibration that playVibe started.
     */
    final Runnable vibrateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (isButtonDown)
            {
                timerHandler.postDelayed(this, 50);
            }
            else
            {
                timerHandler.removeCallbacks(vibrateRunnable);
                vibe.cancel();
            }
        }
    };

    /**
     * Ends the vibration after the delay chosen in playVibe, whatever the button state.
     */
    final Runnable vibrateRunnableOneShot = new Runnable()
    {
        @Override
        public void run()
        {
            timerHandler.removeCallbacks(vibrateRunnable);
            vibe.cancel();
        }
    };


    private final int levelToMagnitude[] = {2000, 4000, 6000, 8000, 10000};
    /**
     * Off 0 ms then on 5000 ms; playVibe passes repeat index 0, so the pattern loops until
     * vibe.cancel().
     */
    private final long pattern5[] = {0, 5000};
    /**
     * True while a one-shot effect (start, down stop, gemini, prize) owns effectPlayer, so
     * stopEffectSound lets it finish; the looping effects and playJoyStickEffect set it false.
     */
    private boolean is_down_stop = false;
    /**
     * Blocks playJoyStickEffect while set; set by playJoyStickEffect and by both vibeHandler
     * messages, cleared only by stopJoyStickEffect.
     */
    private boolean is_play_sound = false;

    /**
     * initSounds must run here, because the volume and vibration methods read am and vibe.
     */
    public SoundHelper(Context ctx)
	{
		context = ctx;
        globals = new Globals(ctx);
        initSounds();
	}

    public enum SoundFileType
    {
        None, Play, Viewer
    }

    /**
     * Called after a download finishes. The same url now resolves to the cached file, so the proc
     * method plays it instead of downloading again. Playback is posted to the thread that owns the
     * players, and only while the same music is still the one chosen.
     */
    private void onRSSCacheOK(SoundFileType fileType, String url)
    {
        // None, and any unlisted value, plays nothing; the proc methods use None when they fetch a
        // broken file again only for later use.
        switch (fileType)
        {
            default:
            case None:
                break;

            case Play:
                // The NOW_PLAY_BGM check drops the result if other music was chosen or stopAll
                // cleared the choice while the download ran.
                timerHandler.post(() -> { if ("GAMER".equals(NOW_PLAY_BGM)) procPlayGamer(url); });
                break;
            case Viewer:
                timerHandler.post(() -> { if ("VIEWER".equals(NOW_PLAY_BGM)) procPlayViewer(url); });
                break;
        }
    }

    /**
     * An empty url makes the proc methods play the bundled asset track, posted as in onRSSCacheOK.
     */
    private void onRSSCacheFail(SoundFileType fileType)
    {
        onRSSCacheOK(fileType, "");
    }

    /**
     * Deletes every file in the files directory whose name contains ".aac" or ".mp3", which covers
     * the names getFile builds, so the next play of a url downloads it again.
     */
    public void clearCache()
    {
        File dir = context.getFilesDir();
        if (dir.exists())
        {
            for (String child : dir.list())
            {
                if (child.contains(".aac") || child.contains(".mp3"))
                {
                    new File(dir, child).delete();
                }
            }
        }
    }

    /**
     * Does nothing for an empty url or a file already cached. The request runs on OkHttp's own
     * thread; every failure path deletes the target file, so the existence check in the proc
     * methods only finds files that were written in full.
     */
    public void downloadFile(final SoundFileType fileType,
                             final String strUrl)
    {
        if (strUrl.length() == 0)
        {
            return;
        }
        final File file = getFile(context, strUrl);
        if (file.exists())
        {
            return;
        }
        try
        {
            OkHttpClient httpClient = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(strUrl);
            String userAgent = "ccandgp/" + globals.methods.getAppVersion();
            builder.header("User-Agent", userAgent);
            Request request = builder.build();
            httpClient.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(@NonNull Call call,
                                      @NonNull IOException e)
                {
                    e.printStackTrace();

                    file.delete();
                    onRSSCacheFail(fileType);
                }

                @Override
                public void onResponse(@NonNull Call call,
                                       @NonNull Response response)
                {
                    if (response.isSuccessful())
                    {
                        // A response with no Content-Type, or an HTML page sent with a success
                        // status, is not kept as audio and counts as a failure.
                        if (response.header("Content-Type", "").isEmpty()
                            || response.header("Content-Type", "").contains("text/html"))
                        {
                            response.close();
                            file.delete();
                            onRSSCacheFail(fileType);
                        }
                        else
                        {
                            try (FileOutputStream fout = new FileOutputStream(file))
                            {
                                // The whole body is read into memory before it is written to the
                                // file.
                                fout.write(response.body().bytes());
                                onRSSCacheOK(fileType, strUrl);
                            }
                            catch (Exception e)
                            {
                                file.delete();
                                onRSSCacheFail(fileType);
                            }
                        }
                    }
                    else
                    {
                        response.close();
                        file.delete();
                        onRSSCacheFail(fileType);
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            onRSSCacheFail (fileType);
        }
    }

    /**
     * The cache name is the last path segment with ".mp3" changed to ".aac"; for a url ending in
     * "/sound/bgm01.mp3" this gives bgm01.aac in the files directory. Two urls with the same last
     * segment share one file.
     */
    public File getFile(Context context,
                        String strUrl)
    {
        String[] urlParts = strUrl.split("/");
        String fileName = urlParts[urlParts.length - 1];
        fileName = fileName.replaceAll(".mp3", ".aac");
        return new File(context.getFilesDir(), fileName);
    }

    /**
     * Current music stream index, between 0 and the value of getStreamMaxVolume.
     */
    public int getVolumeLevel()
    {
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

	public void initSounds()
	{
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}

    public boolean isPlayingBGM()
    {
        if (mediaPlayer == null)
        {
            return false;
        }
        else
            return mediaPlayer.isPlaying();
    }

    public boolean isPlayingEffect()
    {
        if (effectPlayer == null)
            return false;
        else return effectPlayer.isPlaying();
    }

    /**
     * With is_yWaiting set, one call only clears the flag; otherwise it cancels vibration, ends a
     * looping effect (one-shots survive, see stopEffectSound), stops the joystick vibration loop
     * and releases the joystick sound.
     */
    public void nextStepStop()
    {
        if (is_yWaiting)
        {
            is_yWaiting = false;
        }
        else
        {
            stopVibe(1);
            stopEffectSound();
            stopJoyStickVibe();
            stopJoyStickEffect();
        }

    }

    public void pauseBGM()
    {
        if (mediaPlayer != null && isPlayingBGM())
        {
            mediaPlayer.pause();
        }
    }

    /**
     * A one-shot effect: is_down_stop is set so stopEffectSound and nextStepStop let it play out.
     */
    public void playDownStopEffect()
    {
        if (MyApplication.isActivityVisible())
        {
            is_down_stop = true;
            // The old effect is released, played out or not. The replacement is prepared even
            // when muted; it is just not started.
            if (effectPlayer != null)
            {
                effectPlayer.release();
                effectPlayer = null;
            }
            try
            {
                AssetFileDescriptor descriptor = context.getAssets().openFd("se_down_stop.mp3");
                effectPlayer = new MediaPlayer();
                effectPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
                effectPlayer.prepare();
                effectPlayer.setLooping(false);
                if (!globals.prefs.getSoundMute())
                {
                    effectPlayer.start();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds "GAMER", "VIEWER" or null. The play methods skip a call when the same music is already
     * chosen, so a repeated call does not restart the track; playOnResume and stopAll set it to
     * null.
     */
    private String NOW_PLAY_BGM = null;
    /**
     * Nothing happens while the activity is not visible. An empty url plays the bundled
     * bgm_player.mp3.
     */
    public void playGamer(String url)
    {
        if (MyApplication.isActivityVisible())
        {
            if (NOW_PLAY_BGM == null || !NOW_PLAY_BGM.equals ("GAMER"))
            {
                NOW_PLAY_BGM = "GAMER";
                procPlayGamer(url);
            }
        }
    }

    /**
     * Same one-shot pattern as playDownStopEffect with the gemini down sound.
     */
    public void playGeminiDownEffect()
    {
        if (MyApplication.isActivityVisible())
        {
            is_down_stop = true;
            if (effectPlayer != null)
            {
                effectPlayer.release();
                effectPlayer = null;
            }
            try
            {
                AssetFileDescriptor descriptor = context.getAssets().openFd ("se_gemini_down.mp3");
                effectPlayer = new MediaPlayer();
                effectPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
                effectPlayer.prepare();
                effectPlayer.setLooping(false);
                if (!globals.prefs.getSoundMute())
                {
                    effectPlayer.start();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same one-shot pattern with the gemini down-stop sound.
     */
    public void playGeminiDownStopEffect()
    {
        if (MyApplication.isActivityVisible())
        {
            is_down_stop = true;
            if (effectPlayer != null)
            {
                effectPlayer.release();
                effectPlayer = null;
            }
            try
            {
                AssetFileDescriptor descriptor = context.getAssets().openFd ("se_gemini_down-stop.mp3");
                effectPlayer = new MediaPlayer();
                effectPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
                effectPlayer.prepare();
                effectPlayer.setLooping(false);
                if (!globals.prefs.getSoundMute())
                {
                    effectPlayer.start();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loops se_y_move.mp3 until stopJoyStickEffect or stopAll. Because the vibeHandler messages
     * also set is_play_sound, this does nothing after a joystick vibration until
     * stopJoyStickEffect runs.
     */
    public void playJoyStickEffect()
    {
        if (!is_play_sound)
        {
            is_play_sound = true;
            is_down_stop = false;
            if (MyApplication.isActivityVisible())
            {
                try
                {
                    if (joystickPlayer != null)
                    {
                        if (joystickPlayer.isLooping() || joystickPlayer.isPlaying())
                        {
                            joystickPlayer.stop();
                            joystickPlayer.release();
                            joystickPlayer = null;

                            is_play_sound = false;
                        }
                    }

                    AssetFileDescriptor descriptor = context.getAssets().openFd("se_y_move.mp3");
                    joystickPlayer = new MediaPlayer();
                    joystickPlayer.setDataSource(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(),
                            descriptor.getLength());
                    joystickPlayer.prepare();
                    joystickPlayer.setLooping(true);
                    if (!globals.prefs.getSoundMute())
                    {
                        joystickPlayer.start();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Message 1 vibrates 100 ms and queues itself again after 700 ms, a loop that runs until
     * stopJoyStickVibe clears the queue; message 2 is a single 50 ms pulse.
     */
    @SuppressLint("HandlerLeak")
    private final Handler vibeHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    is_play_sound = true;
                    vibe.vibrate(100);

                    vibeHandler.sendEmptyMessageDelayed(1,700);
                    break;

                case 2:
                    is_play_sound = true;
                    vibe.vibrate(50);
                    break;
            }
        }
    };

    /**
     * Type 1 starts the repeating pulse; any other value gives one short pulse.
     */
    public void playJoyStickVibe(int type)
    {
        if (type == 1)
            vibeHandler.sendEmptyMessageDelayed(1, 0);
        else
            vibeHandler.sendEmptyMessageDelayed(2, 0);
    }

    /**
     * Clearing NOW_PLAY_BGM first makes the play call below start again even if the same music was
     * chosen. which 1 plays the game music and 2 the advertise music; other values only clear the
     * choice. A null url becomes "", which plays the bundled track.
     */
    public void playOnResume(int which,
                             ServiceList service)
    {
        if (service == null)
        {
            return;
        }
        NOW_PLAY_BGM = null;
        switch (which)
        {
            case 1:
                playGamer(service.bgm_play != null ? service.bgm_play : "");
                break;
            case 2:
                playViewer(service.bgm_advertise != null ? service.bgm_advertise : "");
                break;
        }
    }

    /**
     * Same one-shot pattern with the prize sound.
     */
    public void playPrizeEffect()
    {
        if (MyApplication.isActivityVisible())
        {
            is_down_stop = true;
            if (effectPlayer != null)
            {
                effectPlayer.release();
                effectPlayer = null;
            }
            try
            {
                AssetFileDescriptor descriptor = context.getAssets().openFd ("se_prize_get.mp3");
                effectPlayer = new MediaPlayer();
                effectPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
                effectPlayer.prepare();
                effectPlayer.setLooping(false);
                if (!globals.prefs.getSoundMute())
                {
                    effectPlayer.start();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A looping effect; is_down_stop is false so stopEffectSound can end it.
     */
    public void playRotateEffect()
    {
        if (MyApplication.isActivityVisible())
        {
            is_down_stop = false;
            if (effectPlayer != null)
            {
                effectPlayer.release();
                effectPlayer = null;
            }
            try
            {
                AssetFileDescriptor descriptor = context.getAssets().openFd ("se_rotate_move.mp3");
                effectPlayer = new MediaPlayer();
                effectPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
                effectPlayer.prepare();
                effectPlayer.setLooping(true);
                if (!globals.prefs.getSoundMute())
                {
                    effectPlayer.start();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looping se_y_move.mp3 on effectPlayer, separate from the joystick player that uses the same
     * asset.
     */
    public void playSW2Effect()
    {
        if (MyApplication.isActivityVisible())
        {
            is_down_stop = false;
            if (effectPlayer != null)
            {
                effectPlayer.release();
                effectPlayer = null;
            }
            try
            {
                AssetFileDescriptor descriptor = context.getAssets().openFd ("se_y_move.mp3");
                effectPlayer = new MediaPlayer();
                effectPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
                effectPlayer.prepare();
                effectPlayer.setLooping(true);
                if (!globals.prefs.getSoundMute())
                {
                    effectPlayer.start();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looping se_x_move.mp3 on effectPlayer.
     */
    public void playSW1Effect()
    {
        if (MyApplication.isActivityVisible())
        {
            is_down_stop = false;
            if (effectPlayer != null)
            {
                effectPlayer.release();
                effectPlayer = null;
            }
            try
            {
                AssetFileDescriptor descriptor = context.getAssets().openFd ("se_x_move.mp3");
                effectPlayer = new MediaPlayer();
                effectPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
                effectPlayer.prepare();
                effectPlayer.setLooping(true);
                if (!globals.prefs.getSoundMute())
                {
                    effectPlayer.start();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-shot start sound; looping is left at the MediaPlayer default of off.
     */
    public void playStartEffect()
    {
        if (MyApplication.isActivityVisible())
        {
            is_down_stop = true;
            if (effectPlayer != null)
            {
                effectPlayer.release();
                effectPlayer = null;
            }
            try
            {
                AssetFileDescriptor descriptor = context.getAssets().openFd("se_start.mp3");
                effectPlayer = new MediaPlayer();
                effectPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
                effectPlayer.prepare();
                if (!globals.prefs.getSoundMute())
                {
                    effectPlayer.start();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Each case starts pattern5 looping and schedules its end: 1 cancels after 50 ms; 2 first
     * checks isButtonDown after 50 ms; 3 first checks after 500 ms, so it vibrates about half a
     * second even for a quick tap. Other values do nothing.
     */
    public void playVibe(int which)
    {
        switch (which)
        {
            case 1:
                vibe.vibrate(pattern5, 0);
                timerHandler.postDelayed(vibrateRunnableOneShot, 50);
                break;
            case 2:
                vibe.vibrate(pattern5, 0);
                timerHandler.postDelayed(vibrateRunnable, 50);
                break;
            case 3:
                vibe.vibrate(pattern5, 0);
                timerHandler.postDelayed(vibrateRunnable, 500);
                break;
        }
    }

    /**
     * Releases the current music player, then plays the bundled track for an empty url, the cached
     * file when present, or starts a download and returns, leaving playback to onRSSCacheOK or
     * onRSSCacheFail.
     */
    private void procPlayGamer(String url)
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        try
        {
            mediaPlayer = new MediaPlayer();
            if (url.length() == 0)
            {
                AssetFileDescriptor descriptor = context.getAssets().openFd ("bgm_player.mp3");
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
            }
            else
            {
                File file = getFile(context, url);
                // The new player is released before returning, so mediaPlayer is null and
                // isPlayingBGM reports false until the download finishes.
                if (!file.exists())
                {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    downloadFile(SoundFileType.Play, url);
                    return;
                }
                else
                {
                    mediaPlayer.setDataSource(file.getPath());
                }
            }
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            // When muted the track is still prepared, so restartBGM can start it later.
            if (!globals.prefs.getSoundMute())
            {
                mediaPlayer.start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // A cached file that fails to play is deleted and fetched again for the next time, so a
            // file the player cannot decode is not fetched over and over. Playback falls back to
            // the bundled track.
            if (url != null && url.length() > 0)
            {
                File file = getFile(context, url);
                if (file.exists())
                {
                    file.delete();
                    downloadFile(SoundFileType.None, url);
                }
            }
            procPlayGamer("");
        }
    }

    /**
     * Same flow as procPlayGamer with bgm_advertise.mp3; TextUtils.isEmpty treats a null url as
     * empty too.
     */
    private void procPlayViewer(String url)
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        try
        {
            mediaPlayer = new MediaPlayer();
            if (TextUtils.isEmpty(url))
            {
                AssetFileDescriptor descriptor = context.getAssets().openFd ("bgm_advertise.mp3");
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
            }
            else
            {
                File file = getFile(context, url);
                if (!file.exists())
                {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    downloadFile(SoundFileType.Viewer, url);
                    return;
                }
                else
                {
                    mediaPlayer.setDataSource(file.getPath());
                }
            }
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            if (!globals.prefs.getSoundMute())
            {
                mediaPlayer.start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // A cached file that fails to play is deleted and fetched again for the next time.
            // Playback falls back to the bundled track.
            if (!TextUtils.isEmpty(url))
            {
                File file = getFile(context, url);
                if (file.exists())
                {
                    file.delete();
                    downloadFile(SoundFileType.None, url);
                }
            }
            procPlayViewer("");
        }
    }

    public void playViewer(String url)
    {
        if (MyApplication.isActivityVisible())
        {
            if (NOW_PLAY_BGM == null || !NOW_PLAY_BGM.equals ("VIEWER"))
            {
                NOW_PLAY_BGM = "VIEWER";
                procPlayViewer(url);
            }
        }
    }


    /**
     * Starts the existing player only when it is not playing and sound is not muted.
     */
    public void restartBGM()
    {
        if (mediaPlayer != null && !isPlayingBGM())
        {
            if (!globals.prefs.getSoundMute())
            {
                mediaPlayer.start();
            }

        }
    }

    /**
     * A saved level of 0, from muting twice in a row or never muting, becomes index 2, so
     * restoring never leaves the stream silent. Flag 0 shows no volume UI.
     */
    public void restoreVolume()
    {
        UtilLog.info("volBeforeMute : " + volBeforeMute);
        if (volBeforeMute == 0)
        {
            volBeforeMute = 2;
        }
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volBeforeMute, 0);
    }

    /**
     * Steps down one index and stops at 0; for example 5 becomes 4.
     */
    public void setMinusVolume()
    {
        if (getVolumeLevel() == 0)
            return;
        am.setStreamVolume(AudioManager.STREAM_MUSIC, getVolumeLevel() - 1, 0);
    }

    /**
     * Calling this twice in a row saves 0 the second time, which restoreVolume then turns into 2.
     */
    public void setMuteVolume()
    {
        volBeforeMute = getVolumeLevel();
        UtilLog.info("volBeforeMute : " + volBeforeMute);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    /**
     * Steps up one index and stops at the stream maximum.
     */
    public void setPlusVolume()
    {
        if (getVolumeLevel() == am.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
            return;
        am.setStreamVolume(AudioManager.STREAM_MUSIC, getVolumeLevel() + 1, 0);
    }

    /**
     * Releases the music and joystick players; effectPlayer is not touched here. The music choice
     * is cleared too, so a download finishing later starts nothing.
     */
    public void stopAll()
    {
        NOW_PLAY_BGM = null;
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (joystickPlayer != null)
        {
            joystickPlayer.release();
            joystickPlayer = null;
        }
    }

    /**
     * stop keeps the player object, unlike stopAll which releases it.
     */
    public void stopBGM()
    {
        if (mediaPlayer != null && isPlayingBGM())
        {
            mediaPlayer.stop();
        }
    }

    /**
     * Only releases a looping effect (is_down_stop false); a one-shot effect is left to finish.
     */
    public void stopEffectSound()
    {
        if (effectPlayer != null && !is_down_stop)
        {
            is_down_stop = false;
            effectPlayer.release();
            effectPlayer = null;
        }

    }

    /**
     * Any which of 0 or less does nothing; a positive value cancels every vibration, pattern loops
     * included.
     */
    public void stopVibe(int which)
	{
        if (which > 0)
        {
            if (vibe != null)
            {
                vibe.cancel();
            }
        }
	}

    /**
     * Clearing is_play_sound here is what lets playJoyStickEffect start a new loop later.
     */
    public void stopJoyStickEffect()
    {
        is_play_sound = false;
        if (joystickPlayer != null)
        {
            joystickPlayer.stop();
            joystickPlayer.release();
            joystickPlayer = null;
        }
    }

    /**
     * Removing the queued messages ends the message 1 loop; a pulse already started still runs its
     * length.
     */
    public void stopJoyStickVibe()
    {
        vibeHandler.removeCallbacksAndMessages(null);
    }
}
