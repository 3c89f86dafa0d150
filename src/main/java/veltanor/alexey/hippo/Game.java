package veltanor.alexey.hippo;

import android.os.SystemClock;

import velravan.alexey.my_util.Storage;

import java.util.Random;

/**
 * One level: level+3 bonuses at places drawn from new Random(level), as fractions of the screen.
 * Once started, each tap moves the hippo there and it eats the bonuses within reach; eating the
 * last one wins the level.
 */
public class Game
{
	static final float REACH = 0.1f;
	static final int BONUS_SCORE = 100;

	MainActivity mainActivity;
	int level;
	boolean isStarted;
	public float hippoX = 0.5f;
	public float hippoY = 0.95f;
	public float[] bonusX;
	public float[] bonusY;
	public boolean[] eaten;
	int eatenCount;
	long firstTapTime = -1;

	public Game(MainActivity mainActivity, int level)
	{
		this.mainActivity = mainActivity;
		this.level = level;
		Random random = new Random(level);
		bonusX = new float[level + 3];
		bonusY = new float[level + 3];
		eaten = new boolean[level + 3];
		for (int i = 0; i < bonusX.length; i++)
		{
			bonusX[i] = 0.1f + random.nextFloat() * 0.8f;
			bonusY[i] = 0.1f + random.nextFloat() * 0.8f;
		}
		mainActivity.gameView.requestRender();
	}

	void tap(float x, float y)
	{
		if (!isStarted)
			return;
		if (firstTapTime < 0)
			firstTapTime = SystemClock.uptimeMillis();
		hippoX = x;
		hippoY = y;
		for (int i = 0; i < bonusX.length; i++)
		{
			if (!eaten[i] && Math.hypot(bonusX[i] - x, bonusY[i] - y) <= REACH)
			{
				eaten[i] = true;
				eatenCount++;
				// Balance 1 is fully left, so a bonus on the left sounds from the left.
				mainActivity.sounds.bonus(1, 1 - bonusX[i]);
			}
		}
		if (eatenCount == bonusX.length)
			win();
		mainActivity.gameView.requestRender();
	}

	/**
	 * 100 a bonus less a point a whole second since the first tap, at least 1. The best score of
	 * each level is kept, and winning the newest open level opens the next one.
	 */
	private void win()
	{
		isStarted = false;
		mainActivity.sounds.win(1, 0.5f);
		int seconds = (int) ((SystemClock.uptimeMillis() - firstTapTime) / 1000);
		int score = Math.max(1, bonusX.length * BONUS_SCORE - seconds);
		if (score > Storage.getInt("level_" + level, mainActivity))
			Storage.setInt("level_" + level, mainActivity, score);
		if (level == mainActivity.getCurrentLevel())
			Storage.setInt("level", mainActivity, level + 1);
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				mainActivity.myServices.displayInterstitial();
				mainActivity.myServices.loadAD();
				mainActivity.myServices.askFeedback();
				new Menu(mainActivity);
			}
		});
	}
}
