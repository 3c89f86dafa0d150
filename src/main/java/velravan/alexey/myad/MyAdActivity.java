/*
 * Full-screen activity that shows a scrolling list of games and closes itself after a countdown.
 * onCreate loads AllMyGames once, and each onResume rebuilds the whole scene in order. First Fon
 * draws clouds, grass, captions and a close button and starts a cloud-scrolling thread. Then the
 * countdown thread starts, and finally GamesScrollView fills Fon's middle frame with one row per
 * game. Tapping a row opens that game's market page and appends its package to result. When the
 * countdown runs out or is interrupted by back or close, it returns result as the "result" extra
 * with RESULT_OK and finishes.
 */
package velravan.alexey.myad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import velravan.alexey.my_util.MyServices;
import velravan.alexey.my_util.ReliefTextView;
import velravan.alexey.my_util.UtilMetods;

import java.util.concurrent.TimeUnit;

public class MyAdActivity extends Activity {
	int logoSize;
	private int screenW;
	private int screenH;
	private AllMyGames allMyGames;
	Fon fon;
	// volatile, as the countdown thread reads what the UI thread sets, and the other way round
	volatile Thread closeThread;
	GamesScrollView gamesScrollView;
	FrameLayout main;
	/**
	 * Seconds left before closing; the countdown thread decrements it and a failed market launch
	 * lowers it, both while holding the activity's lock.
	 */
	volatile int timeToClose;
	/**
	 * Grows by one entry per tapped game, for example "My AD |com.example.game".
	 */
	volatile String result = "My AD";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		main = new FrameLayout(this);
		// Window features must be requested before setContentView, so this precedes the call
		// below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.setContentView(main);
		// Loaded once per creation and reused by every later resume.
		allMyGames = new AllMyGames(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Read on every resume so the rebuilt layout follows the current screen size.
			Point screenSize = MyServices.getScreenSize(this);
			screenW = screenSize.x;
			screenH = screenSize.y;
			// Example: a 600-pixel-wide screen gives min(200, 256) = 200.
			logoSize = Math.min(screenW / 3, 256);
			fon = new Fon();
			// Fon must exist before GamesScrollView, which adds its list to fon.midleFrame.
			// closeThread is started before the game list so the catch blocks can interrupt it.
			addCloseThread();
			gamesScrollView = new GamesScrollView();
		} catch (Exception e) {			
			// Interrupting ends the countdown at once, so the activity still returns its result
			// and finishes. Before the countdown exists it just finishes.
			if (closeThread != null) closeThread.interrupt(); else finish();
			Log.d("ERROR", "load_AD_IVENGO Exception!");
		} catch (Error e) {
			if (closeThread != null) closeThread.interrupt(); else finish();
			Log.d("ERROR", "load_AD_IVENGO Error!");
		}
	}
	

	
	private void addCloseThread()
	{		
		final ReliefTextView timer = new ReliefTextView(this);
		timer.setTextColor(Color.BLACK);		
		FrameLayout.LayoutParams timerParams = new FrameLayout.LayoutParams(
				screenW / 7, screenW / 7);
		timerParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// The loop below ends after seven one-second sleeps.
		timeToClose = 7;
		timer.setText(timeToClose+"");
		
		main.addView(timer, timerParams);
		
		// counts down once per second, then returns the result and closes the activity
		closeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (timeToClose > 0) {
						TimeUnit.SECONDS.sleep(1);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								timer.setText(timeToClose+"");
								
							}
						});
						// Same lock as the clamp in the row click handler, so the decrement and
						// the min() cannot interleave.
						synchronized (MyAdActivity.this) {
							timeToClose--;
						}
					}
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				// A pause has taken this countdown away; the next resume starts a new one.
				if (closeThread != Thread.currentThread())
					return;
				// Reached both when the countdown runs out and when back or close interrupts it.
				Intent intent=new Intent();
				intent.putExtra("result",result);
				setResult(RESULT_OK, intent);
				MyAdActivity.this.finish();
				
			}
		});
		closeThread.start();
	}
	
	@Override
	protected void onPause() 
	{
		// fon is null when onResume failed before Fon was built.
		if (fon != null) fon.fonThread.interrupt();
		// closeThread is cleared before interrupting, so the interrupted thread sees it was
		// replaced and returns without finishing; a pause therefore never closes the activity.
		Thread countdown = closeThread;
		closeThread = null;
		if (countdown != null) countdown.interrupt();
		// Clears the scene so the next onResume builds from an empty frame.
		main.removeAllViews();
		super.onPause();		
	}
	@Override
	public void onBackPressed() 
	{
		// super is not called, so back only ends the countdown, and that thread returns the result
		// and finishes.
		closeThread.interrupt();
	}

	class Fon {

		/**
		 * Offset as a fraction of one cloud tile width, in the range 0 to 1; at 0.001 per 30 ms
		 * frame, one full tile shift takes at least 30 seconds.
		 */
		float oblakaPosition = 0;
		float oblakaStep = 0.001f;
		ImageView oblaka[];
		FrameLayout.LayoutParams oblakaParams[];
		FrameLayout midleFrame;
		Thread fonThread;

		public Fon() {
			int oblakaCount = 2;
			// Picks enough tiles of width screenH/2 to cover the width with one to spare for the
			// shift. Example: H=800, W=1280 gives tile 400; counts 2, 3 and 4 give 400, 800 and
			// 1200, all below 1280, so it stops at 5 and covers 2000 pixels.
			while (screenH / 2 * (oblakaCount - 1) < screenW) {
				oblakaCount++;
			}

			oblaka = new ImageView[oblakaCount];
			oblakaParams = new FrameLayout.LayoutParams[oblakaCount];
			for (int i = 0; i < oblakaCount; i++) {
				oblaka[i] = new ImageView(MyAdActivity.this);
				oblaka[i].setImageBitmap(UtilMetods.getBitmap(MyAdActivity.this, R.drawable.oblaka, 309, 531,0));
				oblaka[i].setScaleType(ScaleType.FIT_XY);
				// Each tile is one pixel wider than the spacing between tiles, so neighbouring
				// tiles overlap by one pixel.
				oblakaParams[i] = new FrameLayout.LayoutParams(screenH / 2 + 1,
						screenH);
				oblakaParams[i].gravity = Gravity.TOP | Gravity.LEFT;
				oblakaParams[i].leftMargin = screenH / 2 * i;
				main.addView(oblaka[i], oblakaParams[i]);
			}
			// Added after the clouds and before the grass and buttons, so the game list is drawn
			// above the clouds and below everything added later.
			midleFrame = new FrameLayout(MyAdActivity.this);
			main.addView(midleFrame);
			
			ImageView grass = new ImageView(MyAdActivity.this);
			// The height keeps a 765:295 ratio to the width; a 765-pixel width gives 295.
			grass.setImageBitmap(UtilMetods.getBitmap(MyAdActivity.this, R.drawable.grass, screenW, screenW * 295 / 765 ,0));
			FrameLayout.LayoutParams grassParams = new FrameLayout.LayoutParams(
					screenW, screenW * 295 / 765);
			grassParams.gravity = Gravity.BOTTOM;
			if (screenW > screenH)
				grassParams.bottomMargin = -screenH/3;
			main.addView(grass, grassParams);
			
			ImageView close = new ImageView(MyAdActivity.this);
			close.setImageBitmap(UtilMetods.getBitmap(MyAdActivity.this, R.drawable.close, screenW / 15,
					screenW / 15,0));
			FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
					screenW / 15, screenW / 15);
			closeParams.gravity = Gravity.TOP;
			main.addView(close, closeParams);			
			close.setOnClickListener(new View.OnClickListener() 
			{
			
				@Override
				public void onClick(View v) {
					// Like back: the countdown thread returns the result and finishes.
					closeThread.interrupt();
					
				}
			});
			
			ReliefTextView more = new ReliefTextView(MyAdActivity.this);
			more.setText(getString(R.string.more));
			more.setTextColor(Color.BLACK);
			FrameLayout.LayoutParams moreParams = new FrameLayout.LayoutParams(
					Math.min(screenW, screenH) / 3, Math.min(screenW, screenH) / 7);
			moreParams.gravity = Gravity.TOP | Gravity.LEFT;
			moreParams.leftMargin = Math.min(screenW, screenH) / 3;
			more.setGravity(Gravity.CENTER);
			main.addView(more, moreParams);
			
			ReliefTextView freeGames = new ReliefTextView(MyAdActivity.this);
			freeGames.setText(getString(R.string.freeGames));
			freeGames.setTextColor(Color.GREEN);
			FrameLayout.LayoutParams freeGamesParams = new FrameLayout.LayoutParams(
					Math.min(screenW, screenH) / 2, Math.min(screenW, screenH) / 5);
			freeGamesParams.gravity = Gravity.TOP | Gravity.LEFT;
			freeGamesParams.leftMargin = screenW / 2;
			if (screenH > screenW)
				freeGamesParams.topMargin = screenW / 10;
			freeGames.setGravity(Gravity.CENTER);
			main.addView(freeGames, freeGamesParams);

			
			// scrolls the clouds to the left until interrupted
			fonThread = new Thread(new Runnable() {

				@Override
				public void run() {					
					while (!Thread.currentThread().isInterrupted()) {
						// Tile i's margin is i*H/2 minus pos*H/2, so all tiles slide left by up to
						// one tile. The wrap to 0 then jumps them back to an identical-looking
						// arrangement.
						oblakaPosition = (oblakaPosition + oblakaStep)%1;
						for (int i = 0; i < oblaka.length; i++) {
							// Margins are written into shared params on this thread and only
							// applied to the views on the UI thread below.
							oblakaParams[i].leftMargin = (int) (-oblakaPosition
									* screenH / 2f + screenH * i / 2);
						}							
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								for (int i = 0; i < oblaka.length; i++) {
									
									oblaka[i].setLayoutParams(oblakaParams[i]);
								}
								
							}
						});
						try {
							TimeUnit.MILLISECONDS.sleep(30);
						} catch (InterruptedException e) {
							// sleep clears the interrupt flag when it throws, so it is set again
							// to make the loop condition stop the thread.
							Thread.currentThread().interrupt();
						}
					}
				}
			});
			fonThread.start();
		}
	}
	
	class GamesScrollView{
		LinearLayout linearLayout;
		/**
		 * The list takes 5/6 of the width, and its left margin is a sixth of that, i.e. 5/36 of
		 * the screen width.
		 */
		int wight = (screenW*5/6);
		int height = (screenH*7/10);
		ScrollView scrollView = new ScrollView(MyAdActivity.this);
		public GamesScrollView()
		{
			FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(wight,height);
			scrollViewParams.leftMargin = wight/6;
			if (screenH>screenW)
				scrollViewParams.topMargin = Math.min(screenH, screenW)/4;
			else
				scrollViewParams.topMargin = Math.min(screenH, screenW)/8;
			scrollViewParams.gravity = Gravity.TOP|Gravity.LEFT;
			fon.midleFrame.addView(scrollView,scrollViewParams);
			linearLayout = new LinearLayout(MyAdActivity.this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			scrollView.addView(linearLayout);
			
			for(final MyGame game:allMyGames.allGames.values())
			{
				
				// Skips null entries and the running app's own package.
				if (game==null||game.packageName==null||game.packageName.equalsIgnoreCase(getPackageName()))
					continue;
				FrameLayout gameFrame = new FrameLayout(MyAdActivity.this);
				// Row height is half the smaller list dimension plus a 5-pixel gap below the
				// image.
				linearLayout.addView(gameFrame, wight, Math.min(wight, height)/2+5);
				ImageView imageView=new ImageView(MyAdActivity.this);
				int imageViewSize = Math.min(wight, height) / 2;
				// The bitmap is decoded at no more than 256 pixels even when the view is larger.
				int imageSize = Math.min(imageViewSize, 256);
				
				Bitmap image;
				// A nonzero resource id means a bundled image; otherwise the image is loaded from
				// fileName in the files directory.
				if (game.imgResId!=0)
					image = UtilMetods.getBitmap(MyAdActivity.this, game.imgResId,imageSize,imageSize,0);
				else			
					image = UtilMetods.getBitmapFromFile(MyAdActivity.this, getFilesDir()+"/"+game.fileName,imageSize,imageSize);
				imageView.setImageBitmap(image);				
				gameFrame.addView(imageView, imageViewSize,imageViewSize);
				ReliefTextView about = new ReliefTextView(MyAdActivity.this);
				about.setText(game.opisanie);
				about.setTextColor(Color.BLACK);
				FrameLayout.LayoutParams aboutParams = new FrameLayout.LayoutParams(wight-imageViewSize, imageViewSize); 
				aboutParams.gravity = Gravity.TOP | Gravity.LEFT;
				aboutParams.leftMargin = imageViewSize;
				about.setGravity(Gravity.CENTER_VERTICAL);
				gameFrame.addView(about, aboutParams);
				
				gameFrame.setOnClickListener(new View.OnClickListener() {
										
					@Override
					public void onClick(View v) {
						 try {
							 Intent intent=new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id="+game.packageName));
							 intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
									 | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						 
							 MyAdActivity.this.startActivity(intent);
							 // Appended only when startActivity did not throw.
							 result+=" |"+game.packageName;
					     } catch (Exception e) {
					    	 synchronized (MyAdActivity.this) {
					    		 // Shortens the remaining countdown to at most two seconds after a
					    		 // failure: 5 becomes 2, while 1 stays 1.
					    		 timeToClose = Math.min(timeToClose, 2);
					    	 }
					    	 Toast.makeText(MyAdActivity.this, "Google market error", Toast.LENGTH_LONG).show();
					    	 result+=" |"+game.packageName+" -Exception!";
					     }catch (Error e) {
					    	 synchronized (MyAdActivity.this) {
					    		 timeToClose = Math.min(timeToClose, 2);
					    	 }
					    	 Toast.makeText(MyAdActivity.this, "Google market error", Toast.LENGTH_LONG).show();
					    	 result+=" |"+game.packageName+" -Error!";
					     }					
						
					}
				});
				
			}
		}
	}
}
