/*
 * Plays a looping ringtone. init builds a MediaPlayer from a resource and keeps the given asset
 * descriptor in a static field. playRing loads that descriptor into the player on the ring stream
 * and starts it, and releaseRingtone stops the player and frees it. Only the descriptor from the
 * latest init call is kept, so playRing always plays that one.
 */
package android.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.logging.Logger;

public final class RingUtil {

    private static final Logger LOGGER = Logger.getLogger(RingUtil.class.getName());
    private static AssetFileDescriptor ringfd;

    /**
     * init the ringtone
     */
    public static MediaPlayer init(Context ctx, AssetFileDescriptor afd, int musicResId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(ctx, musicResId);
        ringfd = afd;
        try {
            if (mediaPlayer == null) {
                return null;
            } else {
                // reset returns the player to its idle state, which playRing's setDataSource
                // requires; the resource loaded by create is dropped here.
                mediaPlayer.reset();
            }
        } catch (IllegalStateException e) {
            /* if ringtone init failed, release it */
            LOGGER.severe(e.toString());
            releaseRingtone(mediaPlayer);
            return null;
        }
        return mediaPlayer;
    }

    /**
     * to play ringtone
     */
    public static void playRing(MediaPlayer mediaPlayer) {

        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            try {
                // The offset and length select the asset's own range within the file descriptor.
                mediaPlayer.setDataSource(ringfd.getFileDescriptor(), ringfd.getStartOffset(),
                        ringfd.getLength());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mediaPlayer.prepare();
            } catch (Exception e) {
                LOGGER.severe(e.toString());
                // an unprepared player cannot start
                return;
            }
            mediaPlayer.start();
        }
    }

    /**
     * stop play the ringtone while dismiss
     */
    public static void releaseRingtone(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Need to release resources after ringtone END
            mediaPlayer.release();
        }
    }

}
