/*
 * Drives the hippo game's OpenGL renderer and view under Robolectric, with no server reachable.
 * The renderer's callbacks are called by hand in GLSurfaceView's order: surface created, then
 * changed, then one frame. The test then reads the model-view-projection matrix left by the last
 * draw.
 */
package veltanor.alexey.hippo.GLES;

import gameserver.StandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import veltanor.alexey.hippo.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class GameRendererTest {

	@Test
	public void drawsTheHippoWhereTheGameHasIt() throws Exception {
		StandIn.pointNowhere();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		GameRenderer renderer = new GameRenderer(activity);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		activity.game.hippoX = 0.25f;
		activity.game.hippoY = 0.75f;
		renderer.onDrawFrame(null);
		// The hippo is drawn last: the unit square's (0.25, 0.75) is (-0.5, -0.5) on the screen.
		assertEquals(-0.5f, renderer.mvpMatrix[12], 1e-6);
		// Entries 12 and 13 of the column-major matrix are the translation. x 0.25 gives 2·0.25 −
		// 1 = −0.5, and y 0.75 gives 1 − 2·0.75 = −0.5, so the game's y grows downward.
		assertEquals(-0.5f, renderer.mvpMatrix[13], 1e-6);
		assertEquals(2 * 0.15f, renderer.mvpMatrix[0], 1e-6);
		// destroying ends the view's GL thread
		controller.pause().stop().destroy();
	}

	@Test
	public void gameViewInflatesFromALayout() throws Exception {
		StandIn.pointNowhere();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the inflater looks for the (Context, AttributeSet) constructor
		GameView view = (GameView) activity.getLayoutInflater().createView(
				GameView.class.getName(), null, Robolectric.buildAttributeSet().build());
		// The attribute-set constructor creates the renderer as well.
		assertNotNull(view.gameRenderer);
	}
}
