/*
 * Checks OBJMesh on the square model: the expanded triangle arrays, preScale baked into the
 * vertices, and move, rotate and postScale showing up in the shared MVP array after draw. With
 * identity view and projection, MVP equals the mesh's model matrix.
 */
package velravan.alexey.my_util;

import android.app.Activity;
import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import veltanor.alexey.hippo.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OBJMeshTest {

	@Test
	public void meshIsExpandedScaledAndTransformed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		float[] view = new float[16];
		float[] projection = new float[16];
		float[] mvp = new float[16];
		Matrix.setIdentityM(view, 0);
		Matrix.setIdentityM(projection, 0);
		OBJMesh mesh = new OBJMesh(activity, R.xml.square, R.drawable.hippo, 0, view, projection, mvp,
				new float[] {1, 1, 1, 1});
		// two triangles of the square, corners 0, 1, 2 and 0, 2, 3
		assertEquals(18, mesh.modelVertices.length);
		assertArrayEquals(new float[] {-0.5f, -0.5f, 0, 0.5f, -0.5f, 0}, java.util.Arrays.copyOf(mesh.modelVertices, 6), 0);
		assertEquals(0.5f, mesh.modelVertices[16], 0);
		assertEquals(12, mesh.textureVertices.length);
		assertEquals(1, mesh.normalVertices[17], 0);

		// Corner x 0.5 becomes 1 and y -0.5 becomes -2; the checks read the second vertex.
		mesh.preScale(2, 4, 1);
		assertEquals(1, mesh.modelVertices[3], 0);
		assertEquals(-2, mesh.modelVertices[4], 0);
		mesh.createFloatBuffers();
		mesh.resetModelMatrix();
		mesh.move(0.3f, 0.2f, 0);
		mesh.rotate(0, 0, 90);
		mesh.postScale(3, 3, 1);
		// draw writes the combined matrix into mvp, which the assertions then read.
		mesh.draw();
		// x is turned onto y and scaled by 3; then moved
		assertEquals(3, mvp[1], 1e-5);
		assertEquals(0.3f, mvp[12], 1e-6);
		assertEquals(0.2f, mvp[13], 1e-6);
	}
}
