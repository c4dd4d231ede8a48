/*
 * Plays a raw audio resource through a MediaPlayer created in the constructor, optionally looping.
 * When a non-looping track completes, onCompletion releases the player and clears the mediaPlayer
 * field, so a later stop() does nothing. Otherwise stop() stops, resets and releases it. After
 * either path the instance cannot play again.
 */
package android.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.logging.Logger;

public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener {

	private static final Logger LOGGER = Logger.getLogger(MusicPlayer.class
			.getSimpleName());

	public  MediaPlayer mediaPlayer;
	
	private boolean mLooping = false;
	private int mResID = 0;
	/**
	 * MediaPlayer.create returns null when it cannot create the player. Any exception during setup
	 * is printed, which can leave mediaPlayer null.
	 */
	public MusicPlayer(Context ctx,int ResID, boolean isLoopPlay){
		try {
			LOGGER.info("MusicPlayer create Player");
			mediaPlayer = MediaPlayer.create(ctx, ResID);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setLooping(isLoopPlay);
			
			//save here
			mLooping = isLoopPlay;
			mResID = ResID;
		
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.info("MusicPlayer exception at Player");
		}
		
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		
		LOGGER.info("MusicPlayer start after onPrepared end with ResID " + mResID);
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// not Looping,will auto stop playing
		LOGGER.info("MusicPlayer onCompletion mLooping " + mLooping);
		if(!mLooping)
			{
			mp.reset();
			mp.release();
			mp = null;
			mediaPlayer = null;
			}
		
		LOGGER.info("MusicPlayer onCompletion exit");
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}	

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LOGGER.info("MusicPlayer onError what:" + what + " extra:" + extra);
		return false;
	}
	
	/**
	 * release mobile resources that used in MusicPlay
	 */
	public void stop(){
		if(mediaPlayer != null){
			LOGGER.info("MusicPlayer stop and release resoruces");
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			LOGGER.info("MusicPlayer stop finished");
		}
	}
	
}
