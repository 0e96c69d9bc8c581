/*
 * Plays looping background music through a MediaPlayer and short effects through a SoundPool, all
 * in static state. muauStatus moves from MUAU.DIS to MUAU.LOAD in loadMAData and back in
 * disMAData; the effect methods act only in LOAD, and both transitions are no-ops from the wrong
 * state. isOpen gates loading and music, and makeSound flips it under a one-permit semaphore. All
 * resource loading uses MainActivity.activity as context, so that activity must be set first.
 */
package com.wg.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.talronia.feihe.MainActivity;
import com.talronia.feihe.R;

import java.util.concurrent.Semaphore;

/**
 * 音频播放器
 */
public class MuAuPlayer {
	
	public final String LOGKEY = "MuAuPlayer";

	static SoundPool aup;
	static SparseIntArray aupSounds;
	/** Maps MUAU.AU_* ids to the stream id of their latest play, which pause and stop take. */
	static SparseIntArray aupStreams = new SparseIntArray();
	static MediaPlayer mup;
	public static int lastId;  //上一次播放id
	public static int muauStatus = MUAU.DIS;
	public static boolean isOpen = true;
	private static Semaphore mSemaphore;
	
	/**
	 * Creating this instance during class initialization runs the constructor, which creates
	 * mSemaphore before makeSound can use it.
	 */
	public static MuAuPlayer muaup  = new MuAuPlayer();
	
	
	public MuAuPlayer(){
		muaup = this;
		// One fair permit: callers of makeSound switch sound one at a time, in arrival order.
		mSemaphore = new Semaphore(1, true);   //互斥控制：同一时间只允许一个线程切换声音
	}

	/**
	 * 提供给游戏设置
	 * @param open
	 */
	public static void makeSound(boolean open){
		try {
			mSemaphore.acquire();
			isOpen = open;
			if(isOpen){
				// Turning sound back on reloads the resources and restarts whichever music id last
				// played.
				loadMAData();
				mupStart(lastId);
			}else{
				disMAData();
			}
		}catch(Exception e){
			
		}finally{
			mSemaphore.release();
		}
	}
	
//    ==================================== 背景音 start =====================================    
	/**
	 * 播放对应id的音乐
	 * @param muId
	 */
	public static void mupStart(int muId){
		if(!isOpen)
			return;
		// A null or stopped player forces a new one even for the same id, which is how music
		// restarts after disMAData cleared it or mupStop stopped it.
		if(lastId != muId || mup == null || !mup.isPlaying()){
			lastId = muId;
			if(mup!=null ){
				mup.release();
			}
			mup = null;
            // Id 0 selects the UI music; every other id selects the game music.
            switch(muId){
				case 0:
					mup = MediaPlayer.create(MainActivity.activity, R.raw.music4ui);
					break;
				default:
					mup = MediaPlayer.create(MainActivity.activity, R.raw.music4game);
					break;
			}
            mup.setLooping(true);
            mup.start();  
		}
	}
	
	/**
	 * 停止播放
	 */
	public static void mupStop(){
		if(mup != null  && mup.isPlaying()){
			mup.stop();
		}
	}
//    ==================================== 背景音 end =====================================    

	
//	==================================== 音效 start =====================================	
	
	/**
	 * 开始播放音频
	 * @param auid
	 * @param looping
	 */
	public static void aupStart(int auid, boolean looping){
		if(muauStatus == MUAU.LOAD){
			if(aup != null){
				AudioManager am = (AudioManager) MainActivity.activity.getSystemService(Context.AUDIO_SERVICE);
				float volumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);// 返回当前AudioManager.STREAM_MUSIC对应的音量值
				float volumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 返回AudioManager.STREAM_MUSIC最大音量值
				// Effects follow the media volume, e.g. current 7 of max 15 gives about 0.47 for
				// both channels; looping uses Integer.MAX_VALUE repeats, otherwise 0 plays once.
				// Only the newest stream per id is remembered.
				float volumeRatio = volumeCurrent / volumeMax;
				aupStreams.put(auid, aup.play(aupSounds.get(auid), volumeRatio, volumeRatio, 1, looping ? Integer.MAX_VALUE : 0, 1));  //第2,3个参数是左右声道，4: 优先级，0为最低，5：几次，0为不循环, 
			}
		}
	}
	
	/**
	 * 停止某个音频
	 * @param auid
	 */
	public static void aupStop(int auid){
		if(muauStatus == MUAU.LOAD && aup != null){
			// Pauses the id's latest stream rather than stopping it.
			aup.pause(aupStreams.get(auid));
		}
	}
	
	/**
	 * 停止播放所有
	 */
	public static void aupStopAll(){
		if(muauStatus == MUAU.LOAD){
			for(int i=0; i<aupStreams.size(); i++ ){
				aup.stop(aupStreams.valueAt(i));
			}
		}
	}
	
	
//	==================================== 音效 end =====================================	

	
	/**
	 * 加载音乐与声音资源
	 */
	public static void loadMAData(){
		if(!isOpen)
			return;
		if(muauStatus != MUAU.DIS ){
			return;
		}
		
		// At most 6 effects play at once, on the music stream.
		aup = new SoundPool(6, AudioManager.STREAM_MUSIC, 10);
		aupSounds = new SparseIntArray();

		aupSounds.put(MUAU.AU_0, aup.load(MainActivity.activity, R.raw.butn, 1));
		aupSounds.put(MUAU.AU_1, aup.load(MainActivity.activity, R.raw.behit, 1));
		aupSounds.put(MUAU.AU_2, aup.load(MainActivity.activity, R.raw.bisha, 1));
		aupSounds.put(MUAU.AU_3, aup.load(MainActivity.activity, R.raw.defen, 1));
		aupSounds.put(MUAU.AU_4, aup.load(MainActivity.activity, R.raw.p0b0, 1));
		aupSounds.put(MUAU.AU_5, aup.load(MainActivity.activity, R.raw.p1b0, 1));
		aupSounds.put(MUAU.AU_6, aup.load(MainActivity.activity, R.raw.p2b0, 1));
		aupSounds.put(MUAU.AU_7, aup.load(MainActivity.activity, R.raw.paotai, 1));
		aupSounds.put(MUAU.AU_8, aup.load(MainActivity.activity, R.raw.scene, 1));
		aupSounds.put(MUAU.AU_9, aup.load(MainActivity.activity, R.raw.zdj, 1));
		aupSounds.put(MUAU.AU_10, aup.load(MainActivity.activity, R.raw.p2b0, 1));
		
		
		// Marks loading done so effect calls start working and a second loadMAData returns early.
		muauStatus = MUAU.LOAD;
	}
	
	/**
	 * 清空音乐与声音资源
	 */

	public static void disMAData(){
		if(muauStatus != MUAU.LOAD )
			return;
		
		mupStop();
		aupStopAll();
		if(mup!=null ){
			mup.release();
		}
		aup.release();
		
		mup = null;
		aup = null;
		aupSounds.clear();
		aupSounds = null;
		// The stream map is cleared but kept, so aupStart can store into it again after the next
		// load.
		aupStreams.clear();
		
		muauStatus = MUAU.DIS;
	}
	

}
