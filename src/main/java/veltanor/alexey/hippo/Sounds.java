/*
 * Loads two sound effects into a SoundPool limited to two streams and plays them at a stored
 * master volume, split between the left and right channels by a balance value. The volume is
 * persisted under "volume" and set to 1 when no value exists yet.
 */
package veltanor.alexey.hippo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;

import velravan.alexey.my_util.Storage;

class Sounds 
{
	Context context;
	private SoundPool soundPool;
	private final int WIN;
	private final int BONUS;
	private float volume;
	@SuppressLint("NewApi")
	public Sounds(MainActivity context)
	{
		this.context = context;
		// When the "settings" preferences have no volume entry, 1 is stored first, so the read on
		// the next line finds a value.
		if (!context.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("volume"))
			setVolume(1);
		volume=Storage.getFloat("volume",context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			AudioAttributes attr = new AudioAttributes.Builder() 
							           .setUsage(AudioAttributes.USAGE_GAME) 
							           .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							           .build();
			soundPool = new SoundPool.Builder()
									  .setAudioAttributes(attr)
									  .setMaxStreams(2)
                                      .build();
		}
		else  soundPool = new SoundPool(2, -1, 100);
		// load returns the sound IDs passed to play, and loading is asynchronous, so a play call
		// made before loading finishes may be silent.
		WIN = soundPool.load(context, R.raw.win, 5);
		BONUS = soundPool.load(context, R.raw.bonus, 5);
	}
	
	void win(float rate, float balance)
	{
		// balance weights the left channel: with volume 1, rate 0.8 and balance 0.25, left is 0.2
		// and right is 0.6.
		final float leftVolume = volume*rate*balance;
		final float rightVolume = volume*rate*(1f-balance);
		// Each call plays on a fresh thread.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
			    soundPool.play(WIN, leftVolume, rightVolume, 1, 0, 1.f);
			}
		}).start();
	}
	void bonus(float rate, float balance)
	{
		final float leftVolume = volume*rate*balance;
		final float rightVolume = volume*rate*(1f-balance);
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
			    soundPool.play(BONUS, leftVolume, rightVolume, 1, 0, 1.f);
			}
		}).start();
	}
	/**
	 * Persisted at once, and the next win or bonus uses it because channel volumes are computed on
	 * every call.
	 */
	public void setVolume(float v)
	{
		volume = v;
		Storage.setFloat("volume", context, v);	
	}	
	public float getVolume()
	{
		return volume;
	}
	/** Frees the pool's native audio; the activity calls it when destroyed. */
	void release()
	{
		soundPool.release();
	}
}
