/*
 * Checks the game's sound effects through Robolectric's ShadowSoundPool. A volume set on one
 * Sounds is read back by a new one, and each effect plays at volumes that follow from that kept
 * volume and the effect's arguments.
 */
package veltanor.alexey.hippo;

import android.media.SoundPool;

import gameserver.StandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

	@Test
	public void volumeIsKeptAndEffectsPlayWithRateAndBalance() throws Exception {
		StandIn.pointNowhere();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, activity.sounds.getVolume(), 0);
		activity.sounds.setVolume(0.5f);
		Sounds sounds = new Sounds(activity);
		assertEquals(0.5f, sounds.getVolume(), 0);

		// soundPool is private, so reflection fetches it to get its shadow.
		Field field = Sounds.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) field.get(sounds));
		sounds.bonus(0.8f, 0.25f);
		sounds.win(1, 0.5f);
		StandIn.waitUntil(() -> pool.wasResourcePlayed(R.raw.bonus) && pool.wasResourcePlayed(R.raw.win));
		List<ShadowSoundPool.Playback> bonus = pool.getResourcePlaybacks(R.raw.bonus);
		// With the kept volume 0.5, the expected 0.1 and 0.3 equal 0.5·0.8·0.25 and 0.5·0.8·0.75.
		assertEquals(0.1f, bonus.get(0).leftVolume, 1e-6);
		assertEquals(0.3f, bonus.get(0).rightVolume, 1e-6);
		assertEquals(0.25f, pool.getResourcePlaybacks(R.raw.win).get(0).rightVolume, 1e-6);
	}
}
