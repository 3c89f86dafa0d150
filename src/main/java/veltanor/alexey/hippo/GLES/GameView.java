package veltanor.alexey.hippo.GLES;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;

import veltanor.alexey.hippo.MainActivity;

public class GameView extends GLSurfaceView {
	// This is your game activity that called this GLSurfaceView
	private MainActivity mainActivity;

	// This is your renderer that will handle all rendering for your game
	public GameRenderer gameRenderer;
	
	public GameView(MainActivity mActivity) {
		super(mActivity);
		
		mainActivity = mActivity;
		initialization();
	}
	
	// For layout in which the GLSurfaceView is declared; inflation hands in the MainActivity as a
	// plain Context
	public GameView(Context mActivity, AttributeSet attrs) {
		super(mActivity, attrs);
		mainActivity = (MainActivity) mActivity;
		initialization();
	}
	
	////////////////////////////////////////
	/* 
	 * |====================================|
	 * |          Class methods             |
	 * |====================================|
	 */
	////////////////////////////////////////
	
	@SuppressLint("NewApi")
	void initialization() {
		// Specify which version of OpenGL ES to use, in this case 2.0
		gameRenderer = new GameRenderer(mainActivity);
		// Must run before setRenderer, because GLSurfaceView refuses a client version once a
		// renderer is set.
		setEGLContextClientVersion(2);
		// This is where you set what renderer your
		// GLSurfaceView should use
		setRenderer(gameRenderer);
		// setPreserveEGLContextOnPause exists from API 11 only, so older devices skip it and may
		// have to rebuild GL resources after a pause.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setPreserveEGLContextOnPause(true);
		// Frames are drawn only on explicit render requests
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
}
