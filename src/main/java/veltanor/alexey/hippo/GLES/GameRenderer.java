/*
 * Renders the game with one GL program and two textured square meshes. onSurfaceCreated builds the
 * program and the meshes, onSurfaceChanged sets the unit-square projection, and each frame draws
 * the uneaten bonuses and then the hippo from mainActivity.game. Both meshes are handed the same
 * view, projection and MVP arrays, so the projection written on resize reaches them without being
 * passed again.
 */
package veltanor.alexey.hippo.GLES;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import velravan.alexey.my_util.OBJMesh;
import veltanor.alexey.hippo.Game;
import veltanor.alexey.hippo.MainActivity;
import veltanor.alexey.hippo.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws mainActivity.game: the unit square of the game is mapped onto the screen, y downwards
 * as on the touch screen.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

	private static final String VERTEX_SHADER =
			"uniform mat4 u_MVPMatrix;\n"
			+ "uniform mat4 u_MVMatrix;\n"
			+ "attribute vec4 a_Position;\n"
			+ "attribute vec3 a_Normal;\n"
			+ "attribute vec2 a_TexCoordinate;\n"
			+ "varying vec2 v_TexCoordinate;\n"
			+ "varying vec3 v_Normal;\n"
			+ "void main() {\n"
			+ "  v_TexCoordinate = a_TexCoordinate;\n"
			+ "  v_Normal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));\n"
			+ "  gl_Position = u_MVPMatrix * a_Position;\n"
			+ "}\n";
	/**
	 * Light is the absolute z of the normal after the model-view turn, so a square facing the
	 * camera is fully lit from either side. The texture colour is then tinted by u_Color.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "uniform sampler2D u_Texture;\n"
			+ "uniform vec4 u_Color;\n"
			+ "varying vec2 v_TexCoordinate;\n"
			+ "varying vec3 v_Normal;\n"
			+ "void main() {\n"
			+ "  float light = abs(normalize(v_Normal).z);\n"
			+ "  gl_FragColor = u_Color * texture2D(u_Texture, v_TexCoordinate) * vec4(light, light, light, 1.0);\n"
			+ "}\n";
	private static final float[] WHITE = {1f, 1f, 1f, 1f};
	private static final float HIPPO_SIZE = 0.15f;
	private static final float BONUS_SIZE = 0.08f;

	private final MainActivity mainActivity;
	private final float[] viewMatrix = new float[16];
	private final float[] projectionMatrix = new float[16];
	final float[] mvpMatrix = new float[16];
	OBJMesh hippo;
	OBJMesh bonus;

	public GameRenderer(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.75f, 0.9f, 0.6f, 1f);
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		GLES20.glUseProgram(program);

		// The identity view means the camera adds no transform; only the projection and each
		// mesh's own placement count.
		Matrix.setIdentityM(viewMatrix, 0);
		hippo = new OBJMesh(mainActivity, R.xml.square, R.drawable.hippo, program,
				viewMatrix, projectionMatrix, mvpMatrix, WHITE);
		hippo.createFloatBuffers();
		bonus = new OBJMesh(mainActivity, R.xml.square, R.drawable.bonus, program,
				viewMatrix, projectionMatrix, mvpMatrix, WHITE);
		bonus.createFloatBuffers();
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// Left 0, right 1, bottom 1, top 0. A game point at y 0.95 lands near the bottom edge and
		// x 0.5 at the middle, so game fractions match the touch fractions that MainActivity
		// passes in. Both axes fill the whole screen, so the squares stretch with its aspect
		// ratio.
		Matrix.orthoM(projectionMatrix, 0, 0, 1, 1, 0, -1, 1);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		Game game = mainActivity.game;
		// Until a Game exists, only the clear colour is shown.
		if (game == null)
			return;
		for (int i = 0; i < game.bonusX.length; i++) {
			if (!game.eaten[i])
				bonus.draw(game.bonusX[i], game.bonusY[i], 0, 0, 0, 0, BONUS_SIZE, BONUS_SIZE, 1);
		}
		// Drawn after the bonuses, so the hippo covers any bonus it overlaps.
		hippo.draw(game.hippoX, game.hippoY, 0, 0, 0, 0, HIPPO_SIZE, HIPPO_SIZE, 1);
	}
}
