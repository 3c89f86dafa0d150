package veltanor.alexey.hippo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import velravan.alexey.my_util.MyServices;
import velravan.alexey.my_util.ReliefTextView;
import velravan.alexey.my_util.Storage;
import veltanor.alexey.hippo.GLES.GameView;

/**
 * The game's only screen: the GL game view with the total score and the menu over it.
 */
public class MainActivity extends Activity
{
	/** The menu on screen, or null during a level. */
	static Menu menu;
	FrameLayout mainFrame;
	int screenW;
	int screenH;
	public Game game;
	MyServices myServices;
	Sounds sounds;
	GameView gameView;
	ReliefTextView scoreText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Point screenSize = MyServices.getScreenSize(this);
		screenW = screenSize.x;
		screenH = screenSize.y;
		mainFrame = new FrameLayout(this);
		setContentView(mainFrame);

		myServices = new MyServices(getString(R.string.admob_id), getString(R.string.chartboost_app_id),
				getString(R.string.chartboost_signature), getString(R.string.analytics_id), this);
		sounds = new Sounds(this);

		gameView = new GameView(this);
		mainFrame.addView(gameView);
		gameView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					game.tap(event.getX() / screenW, event.getY() / screenH);
				return true;
			}
		});

		scoreText = new ReliefTextView(this);
		scoreText.setTextColor(Color.BLACK);
		scoreText.setGravity(Gravity.CENTER);
		scoreText.setBackgroundResource(R.drawable.button_fon_wight);
		int w = Math.min(screenW, screenH) / 3;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, (int) (screenH * 0.08));
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.topMargin = (int) (screenH * 0.02);
		params.leftMargin = screenW / 2 - w / 2;
		mainFrame.addView(scoreText, params);

		new Menu(this);
		myServices.loadAD();
	}

	/** Levels finished so far; the newest open level has this number. */
	int getCurrentLevel()
	{
		return Storage.getInt("level", this);
	}

	/** Shows the sum of the finished levels' best scores. */
	void updateScoreAllLevels()
	{
		int score = 0;
		for (int i = 0; i < getCurrentLevel(); i++)
			score += Storage.getInt("level_" + i, this);
		scoreText.setText(score + "");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		myServices.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		myServices.onResume();
		gameView.onResume();
	}

	@Override
	protected void onPause()
	{
		gameView.onPause();
		myServices.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		myServices.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		myServices.onDestroy();
		sounds.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		if (myServices.onBackPressed())
			return;
		// During a level back returns to the menu; in the menu it leaves.
		if (menu == null)
			new Menu(this);
		else
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the own ad that MyServices starts; it reports what was tapped.
		if (requestCode == 1 && data != null)
			myServices.sendAnalyticsEvent("AD", data.getStringExtra("result"));
	}
}
