/*
 * Builds the start menu as a FrameLayout over the activity's main frame: a start button, a level
 * caption, a horizontally scrolling strip of level buttons, a scroll area handed to the network
 * service for rates, and either the stored login or a name field. The static MainActivity.menu
 * holds one menu at a time, and building a new Menu removes the previous one. The level strip
 * replaces mainActivity.game with a new Game whenever the selected level changes, and the start
 * button marks that game started and removes the menu. Typed names are filtered to allowed
 * characters and then checked on a background thread that waits a second before reading stored
 * flags.
 */
package veltanor.alexey.hippo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import velravan.alexey.my_util.ReliefTextView;
import velravan.alexey.my_util.Storage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Menu
{
	MainActivity mainActivity;
	FrameLayout menuFrame;
	EditText nameEditText;
	Thread nameChecker;
	int currentLevel;
	ScrollView scrollView;
	
	public Menu(MainActivity mainActivity) 
	{
		this.mainActivity = mainActivity;
		// The old menu is removed before this one is registered, so mainFrame holds a single menu
		// frame; remove() clears the static reference, which the next line sets again.
		if (MainActivity.menu != null) MainActivity.menu.remove();
		MainActivity.menu = this;
		
		menuFrame = new FrameLayout(mainActivity);
		mainActivity.mainFrame.addView(menuFrame);
		
		// Read once: the strip builds buttons for levels 0 to currentLevel and scrolls to it, so
		// later changes to the activity's level show only in a newly built Menu.
		currentLevel = mainActivity.getCurrentLevel();
		
		addStartButton();	
		addLevelText();	
		mainActivity.updateScoreAllLevels();
		
		// Each level cell is 10% of screen height, and the strip is five cells wide and centred;
		// with screenH 1000 and screenW 720, a cell is 100, the strip 500 wide, its left margin
		// 360 - 250 = 110 and its top 180.
		int height = (int) (mainActivity.screenH*0.1);
		new ScrollableMenu(height*5, height, 
				(int) (mainActivity.screenW/2 - height*2.5f), (int) (mainActivity.screenH*0.18));
		
		mainActivity.myServices.sendAnalyticsData("menu");
		// scrollView is null until addRatesFrame runs, so this call must come before getGameRates
		// receives it.
		addRatesFrame();
		mainActivity.myServices.getNetServices().getGameRates(scrollView);
		
		// A login of two characters or fewer counts as unset, matching checkName, which stores
		// only names longer than two characters.
		if (mainActivity.myServices.getLogin().length()<=2)
			showNameEditText();
		else
			showNameText();
	}
	private void showNameText()
	{
		final ReliefTextView nameText = new ReliefTextView(mainActivity);
		nameText.setText(mainActivity.myServices.getLogin());
		nameText.setGravity(Gravity.CENTER);
		nameText.setTextColor(Color.BLACK);			
		FrameLayout.LayoutParams paramsName = new FrameLayout.LayoutParams(
				(int) (mainActivity.screenW*0.9f), // ширина 
				(int) (mainActivity.screenH*0.1)); //высота	
		paramsName.topMargin = (int) (mainActivity.screenH*0.5);
		paramsName.leftMargin = (int) (mainActivity.screenW*0.05f);
		paramsName.gravity = Gravity.LEFT | Gravity.TOP;
		menuFrame.addView(nameText,paramsName);		
		// Tapping the stored name swaps it for the editable field so the login can be changed.
		nameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				menuFrame.removeView(nameText);
				showNameEditText();
			}
		});

	}

	private void addRatesFrame() 
	{
		// The width uses the shorter screen side so the frame fits in landscape, and the frame
		// runs from 62% of the height to the bottom (0.62 + 0.38).
		int w = (int) (Math.min(mainActivity.screenW, mainActivity.screenH)*0.9f);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				w, // ширина 
				(int) (mainActivity.screenH*0.38)); //высота	
		params.topMargin = (int) (mainActivity.screenH*0.62);
		params.leftMargin = mainActivity.screenW/2 - w/2;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		scrollView = new ScrollView(mainActivity);
		menuFrame.addView(scrollView,params);
		
		
		
	}
	private void showNameEditText() 
	{
		int height = (int) (mainActivity.screenH*0.1);
		
		// nameEditText stays null until this runs; the start button and the text watcher both use
		// this field.
		nameEditText = new EditText(mainActivity);
		nameEditText.setBackgroundResource(R.drawable.strings_fon);
		nameEditText.setGravity(Gravity.CENTER);
		nameEditText.setTextColor(Color.BLACK);	
		
		int w = (int) (Math.min(mainActivity.screenW, mainActivity.screenH)*0.9f);
		FrameLayout.LayoutParams paramsName = new FrameLayout.LayoutParams(
				w, // ширина 
				height); //высота	
		paramsName.topMargin = (int) (mainActivity.screenH*0.5);
		paramsName.leftMargin = mainActivity.screenW/2 - w/2;
		paramsName.gravity = Gravity.LEFT | Gravity.TOP;
		menuFrame.addView(nameEditText,paramsName);
		nameEditText.setHint(R.string.enterName);
		nameEditText.setHintTextColor(Color.GRAY);
		nameEditText.setSingleLine();
		nameEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		// textWatcher is a field initialiser, so it is already set before the constructor body
		// reaches this method.
		nameEditText.addTextChangedListener(textWatcher);
	}

	private void addLevelText() 
	{
		ReliefTextView level = new ReliefTextView(mainActivity);
		level.setText(mainActivity.getString(R.string.level));
		level.setTextColor(Color.BLACK);	
		level.setGravity(Gravity.CENTER);
		
		int w = Math.min(mainActivity.screenH, mainActivity.screenW)/3;
	
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				w, // ширина 
				(int) (mainActivity.screenH*0.06)); //высота	
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.topMargin = (int) (mainActivity.screenH*0.12);
		params.leftMargin = mainActivity.screenW/2 - w/2;
		level.setBackgroundResource(R.drawable.button_fon_wight);
		menuFrame.addView(level,params);
	}
	/**
	 * Detaching the menu frame takes all of its child views with it, the level strip and rates
	 * view included.
	 */
	private void remove() 
	{
		mainActivity.mainFrame.removeView(menuFrame);
		MainActivity.menu = null;
	}

	
	private void addStartButton() 
	{
		final ReliefTextView start = new ReliefTextView(mainActivity);
		start.setText(mainActivity.getString(R.string.startButton));
		start.setTextColor(Color.parseColor("#ff035a0b"));
		start.setGravity(Gravity.CENTER);
		// Both sides derive from 14% of screen height, making the button three times as wide as it
		// is tall.
		int w = (int) (mainActivity.screenH*0.14f)*3;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				w, // ширина 
				(int) (mainActivity.screenH*0.14f)); //высота	
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.topMargin = (int) (mainActivity.screenH*0.34f);
		params.leftMargin = mainActivity.screenW/2 - w/2;
		start.setBackgroundResource(R.drawable.button_fon_wight);
		menuFrame.addView(start,params);
		
		start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The listener is cleared first, so a second tap does nothing and the game cannot
				// be started twice or the menu removed twice.
				start.setOnClickListener(null);
				// The keyboard is hidden only if the name field was ever created.
				if (nameEditText!=null)
				{
					InputMethodManager imm = (InputMethodManager) mainActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
				}
				
				// The Game started is the one the level strip last assigned, while the analytics
				// label uses the level captured when the menu was built.
				mainActivity.game.isStarted = true;
				mainActivity.myServices.sendAnalyticsData("game. level:"+currentLevel);
				remove();				
			}
		});
	}

	TextWatcher textWatcher = new TextWatcher()
	{
		// Allowed characters are Latin and Cyrillic letters, digits and space, and a one-character
		// substring is tested with contains.
		String available = "abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
				"0123456789абвгдеёжзийклмнопрстуфхцчшщъыьэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
		
		@Override
		public void afterTextChanged(Editable editable) 
		{
			// Each edit is filtered first, and then a check starts on the filtered string.
			String s = removeUnavailableLetters(editable.toString());
			checkName(s);		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) 
		{
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
		}
		// Removes disallowed characters in place, and i-- re-checks the index after a deletion:
		// for "a!b", at i = 1 the '!' is cut to give "ab", then i goes back to 0 and on to 1, so
		// 'b' is checked. If anything was removed, the field is rewritten with the watcher
		// detached so setText does not re-enter afterTextChanged, and the cursor moves to the end.
		private String removeUnavailableLetters(String string) 
		{
			boolean replaced = false;
			for (int i = 0; i < string.length(); i++) 
			{
				String letter = string.substring(i, i+1);
				if (!available.contains(letter))
				{
					string = string.substring(0, i) + string.substring(i+1);
					i--;
					replaced = true;					
				}
			}
			final String tmp = string;
			if (replaced) mainActivity.runOnUiThread(new Runnable() {			
				@Override
				public void run() 
				{
					nameEditText.removeTextChangedListener(textWatcher);
					nameEditText.setText(tmp);
					nameEditText.addTextChangedListener(textWatcher);
					nameEditText.setSelection(tmp.length());
				}
			});
			return string;
		}
		
		// Each edit interrupts the previous checker, and an interrupt during its sleep throws
		// InterruptedException, which ends that thread without effect.
		private void checkName(final String name)
		{
			if (nameChecker!=null) nameChecker.interrupt();
			 nameChecker = new Thread(new Runnable() 
			{				
				@Override
				public void run() 
				{
					try {
						
					if (name.length()>2)
					{
						// The flag is set true before the network check; after a one-second wait a
						// true flag shows the name-taken error, and the name is saved as the login
						// only if the flag became false during the wait.
						Storage.setBoolean("login_"+name, mainActivity, true);
						mainActivity.myServices.getNetServices().checkName(name);
						TimeUnit.SECONDS.sleep(1);	
						boolean busy = Storage.getBoolean("login_"+name, mainActivity);
						if (busy)
						{
							mainActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() 
								{	
									nameEditText.setError(mainActivity.getString(R.string.loginError));
								}
							});
						}
						else
						{
							Storage.setString("login", mainActivity, name);
						}
					}
					else
					{
						// The one-second wait lets a further keystroke interrupt this thread
						// before the too-short error appears.
						TimeUnit.SECONDS.sleep(1);
						mainActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() 
							{
								nameEditText.setError(mainActivity.getString(R.string.loginTooShort));
							}
						});					
					}
					} catch (InterruptedException e) {}
				}
			});
			nameChecker.start();
		}
	};
	
	/**
	 * Horizontal strip of a spacer two cells wide, one Level per unlocked level from 0 to
	 * currentLevel, then two ClosedLevel cells; the scroll offset divided by cell size gives the
	 * selected level index.
	 */
	class ScrollableMenu extends HorizontalScrollView
	{
		List<LevelButton> levels = new ArrayList<LevelButton>();
		private LinearLayout linearLayout;
		private float size; 
		private int width;
		CountDownTimer timer;
		/**
		 * True from a down or move event until up or cancel; it gates both snapping and the level
		 * updates in onOverScrolled.
		 */
		private volatile boolean inTouch;

		@SuppressLint("ClickableViewAccessibility")
		ScrollableMenu(int w, int h, int x, int y)
		{
			super(mainActivity);
			size = h;	
			width = w;
			menuFrame.addView(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, h); 
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = x;
			params.topMargin = y;	
			super.setLayoutParams(params);
			linearLayout = new LinearLayout(mainActivity);
			addView(linearLayout,LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					switch(event.getAction())
					{
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_DOWN:
						inTouch = true;
						// A new touch cancels any pending snap from the previous release.
						if (timer!=null) timer.cancel();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						inTouch = false;
						
						// snap to the nearest level once the finger is released
						timer = new CountDownTimer(100, 100) 
						{					
							@Override
							public void onTick(long millisUntilFinished) 
							{
								
							}					
							@Override
							public void onFinish() 
							{
								if (!inTouch)
								{					
									// i is the offset inside the current cell: with size 100,
									// scrollX 260 gives i 60 > 50, so it animates to 300, and
									// scrollX 230 gives i 30, so it animates to 200.
									float i = getScrollX() % size;
									if (i > size/2) scrollTo((int) (getScrollX()-i+size));
									else scrollTo((int) (getScrollX()-i));
									Log.i("timer", "finish");
								}							
							}
						}.start();
						v.performClick();
						break;
					}
					// Returning false leaves the touch to HorizontalScrollView, which still does
					// the scrolling itself.
					return false;
				}
			});

			TextView tv = new TextView(mainActivity);
			// The spacer is two cells wide, so when scrollX is i*size, level i sits in the middle
			// of the five-cell strip.
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) (size*2), (int)size);
			linearLayout.addView(tv,params2);
			
			for (int i = 0; i <= currentLevel; i++) 
				new Level(i);
			for (int i = 0; i < 2; i++) 
				new ClosedLevel();
			mainActivity.game = new Game(mainActivity, currentLevel);
			
			ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() 
			{
			    @Override
			    @SuppressLint("NewApi")
			    public void onGlobalLayout()
			    {
			    	// The listener removes itself so it runs once, after the first layout, when
			    	// scrolling can take effect; below JELLY_BEAN only the older method name
			    	// exists.
			    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			            getViewTreeObserver().removeGlobalOnLayoutListener(this);
			        else
			    	    getViewTreeObserver().removeOnGlobalLayoutListener(this);			    	
					scrollTo((int) (currentLevel*size),0);
					mainActivity.game = new Game(mainActivity, currentLevel);
					updateAlpha();
			    }
			};
			getViewTreeObserver().addOnGlobalLayoutListener(listener);
			
			
		}
		@Override
		public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) 
		{
			// Acts only while a finger is down; the vertical offset is pinned to 0, and a new Game
			// is made when the cell under the offset changes, e.g. size 100 and scrollX 250 give
			// level 2.
			if (inTouch)
			{
				scrollTo(scrollX, 0);
				updateAlpha();
				if (mainActivity.game.level != (int) (getScrollX()/size))
				mainActivity.game = new Game(mainActivity, (int) (getScrollX()/size));
			}
		}
		@SuppressLint("NewApi")
		private void updateAlpha()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				for (int i = 0; i < levels.size(); i++) 
				{
					// Alpha falls with distance from the centred position: at scrollX/size = 2,
					// level 2 gets 1, level 3 gets 2/3 and level 5 gets 0.
					float alpha =  (1 - Math.max(0, Math.abs(getScrollX() * 1f / size - i) / 3));
					levels.get(i).view.setAlpha(alpha);
				}
			}
		}
		/**
		 * Animates over 300 ms in 30 ms ticks by linear interpolation toward position: from 230 to
		 * 200 the shift is -30, so with 150 ms left it scrolls to 200 - (-30 * 0.5) = 215.
		 * onFinish lands exactly on position and replaces the Game if the level changed.
		 */
		void scrollTo(final int position)
		{
			final int sdvig = position - getScrollX();
			final int timeStep = 30;
			new CountDownTimer(300,timeStep) {
				
				@Override
				public void onTick(long millisUntilFinished) 
				{
					int scrollToPosition = (int)(position-sdvig*(millisUntilFinished*1f/300));
					scrollTo(scrollToPosition, 0);
					updateAlpha();
				}
				
				@Override
				public void onFinish() 
				{
					scrollTo(position,0);
					if (mainActivity.game.level != (int) (getScrollX()/size))
					mainActivity.game = new Game(mainActivity, (int) (getScrollX()/size));	
					updateAlpha();
				}
			}.start();
		}
		
		/**
		 * Registers itself in levels in construction order, so list index i matches the i-th cell
		 * after the spacer, which updateAlpha relies on; subclasses set view right after super().
		 */
		class LevelButton
		{
			View view;
			public LevelButton() 
			{
				levels.add(this);
			}
		}
		/**
		 * A locked cell that is never selectable by tap, though it still fades with updateAlpha.
		 */
		class ClosedLevel extends LevelButton
		{
			public  ClosedLevel() 
			{
				super();
				ImageView closed = new ImageView(mainActivity);
				view = closed;
				closed.setBackgroundResource(R.drawable.button_fon_wight);
				closed.setImageResource(R.drawable.zamok);
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams((int)size,(int)size);
				linearLayout.addView(closed,params3);
			}
		}
		
		class Level extends LevelButton
		{
			int level;
			
			public Level(int level) 
			{
				super();
				this.level = level;
				ReliefTextView levelNumber = new ReliefTextView(mainActivity);
				view = levelNumber;
				levelNumber.setText((level+1)+"");
				// The current level's number gets a different colour from earlier levels.
				levelNumber.setTextColor(Color.parseColor(level==currentLevel ? "#23b302" : "#ffb3aa02"));
				levelNumber.setGravity(Gravity.CENTER);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)size,(int)size);
				
				levelNumber.setBackgroundResource(R.drawable.button_fon_wight);
				
				linearLayout.addView(levelNumber,params);
				levelNumber.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						// A tap jumps straight to the level without animation and creates its Game
						// directly.
						scrollTo((int) (Level.this.level*size),0);
						mainActivity.game = new Game(mainActivity, Level.this.level);
						updateAlpha();
					}
				});
			}
			
		}
		
	}

}
