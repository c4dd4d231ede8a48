/*
 * Checks, under Robolectric, how MusicPlayer and RingUtil drive an Android MediaPlayer. Every
 * source is set to last one second, so moving the main looper's clock decides whether playback is
 * still running, has finished or is looping. The music test reads the player through the
 * mediaPlayer field and expects the field to become null and the player to reach END once playback
 * finishes or stop() is called. The ring tests build a player with init, start it with playRing
 * and end it with releaseRingtone, once with a sound descriptor and once without one.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.mobileapp.utils.R;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** MusicPlayer and RingUtil, on a raw resource and a file that stand for the sound. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void everySourceLastsOneSecond() {
        // MediaInfo(1000, 0) gives each data source a 1000 ms duration and no preparation delay,
        // so every time step below is measured against one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
    }

    @Test
    public void musicOncePlaysAndReleasesItselfWhileLoopingPlaysUntilStopped() {
        MusicPlayer once = new MusicPlayer(context, R.raw.logging, false);
        // The player is kept in a local because the field is expected to become null, while the
        // shadow state must still be read from the same object.
        MediaPlayer player = once.mediaPlayer;
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(player).getTheAudioStreamType());
        // At 500 ms the one-second sound is still halfway through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isPlaying());
        // By 1500 ms the sound has run out, so completion has released the player and cleared the
        // field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(once.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        MusicPlayer looping = new MusicPlayer(context, R.raw.logging, true);
        player = looping.mediaPlayer;
        // Three seconds is three full lengths of the sound, yet a looping player is still playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.isPlaying());
        looping.stop();
        assertNull(looping.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void ringPlaysTheGivenSoundLoopingUntilReleased() throws Exception {
        File sound = new File(context.getCacheDir(), "ring.ogg");
        // The 64 bytes are never decoded here, because the duration comes from the media info
        // provider set above.
        Files.write(sound.toPath(), new byte[64]);
        AssetFileDescriptor ring = new AssetFileDescriptor(
                ParcelFileDescriptor.open(sound, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
        MediaPlayer player = RingUtil.init(context, ring, R.raw.logging);
        // After init the player is still IDLE, so everything needed to start it happens inside
        // playRing.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        RingUtil.playRing(player);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(AudioManager.STREAM_RING, shadowOf(player).getTheAudioStreamType());
        RingUtil.releaseRingtone(player);
        // Read through the shadow because the player has already been released.
        assertFalse(shadowOf(player).isReallyPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aRingWithoutASoundIsNotStarted() {
        MediaPlayer player = RingUtil.init(context, null, R.raw.logging);
        // here start() on the unprepared player fails the test
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        RingUtil.playRing(player);
        // With no sound descriptor, playRing must leave the player stopped, and releasing it
        // afterwards must still succeed.
        assertFalse(player.isPlaying());
        RingUtil.releaseRingtone(player);
    }
}
