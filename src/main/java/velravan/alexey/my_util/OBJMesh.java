/*
 * Loads a mesh from an XML resource whose text elements hold lists of positions, texture
 * coordinates, normals and per-corner index lists, expands them into flat un-indexed arrays, and
 * draws them as triangles through a GLES 2.0 shader program. The constructor looks up the shader
 * handles and parses the mesh. An optional preScale then edits the positions, and
 * createFloatBuffers must run before either draw. The model matrix is either built with
 * resetModelMatrix, move, rotate and postScale and then drawn with draw(), or rebuilt inside the
 * nine-argument draw. The view, projection and MVP arrays are held by reference from the caller,
 * and each draw overwrites the MVP array.
 */
package velravan.alexey.my_util;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.sql.Connection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OBJMesh {

	private Connection connection;
	/**
	 * Direct buffers filled by createFloatBuffers and handed to glVertexAttribPointer by both draw
	 * methods.
	 */
	private FloatBuffer mSquareCoords;
	private FloatBuffer mSqaureTextureCoords;
	private FloatBuffer mSquareNormalCoords;
	/**
	 * Shader locations set by getProgramValues; GL reports -1 for a name the program does not
	 * have.
	 */
	private int mPositionHandle;
	private int mNormalHandle;
	private int mTextureCoordinateHandle;
	private int mMVMatrixHandle;
	private int mMVPMatrixHandle;
	private int mTextureUniformHandle;
	private int mColorHandle;

	/**
	 * Initial values
	 */
	private final int mBytesPerFloat = 4;
	/**
	 * Floats per vertex for each attribute; loadMesh uses the same strides of 3, 3 and 2 when
	 * expanding indices.
	 */
	private final int mPositionDataSize = 3;
	private final int mNormalDataSize = 3;
	private final int mTextureCoordinateDataSize = 2;
	private final String LOG_TAG = "obj loader";
	
	// Values of coordinates
	float[] modelVertices;
	/**
	 * Flat arrays with one entry group per face corner, not per unique vertex.
	 */
	float[] normalVertices;
	float[] textureVertices;
	
	// Common matrix data
	private float[] mModelMatrix = new float[16];
	/**
	 * Arrays shared with the caller: draw writes the combined matrices into mMVPMatrix, so the
	 * caller's array changes.
	 */
	private float[] mMVPMatrix;
	private float[] mViewMatrix;
	private float[] mProjectionMatrix;

	
	// Color data
	private float[] color;

	/**
	 * GL texture name bound on unit 0 at draw time; the second constructor leaves it at 0 until
	 * setTexture is called.
	 */
	private int texture;

	/**
	 * Creates new OBJMesh
	 */
	public OBJMesh (Activity activity, int obj_resource_id, int img_resourse_id, int program,
			  		float[] mViewMatrix, float[] mProjectionMatrix, float[] mMVPMatrix,
					float[] color) {

		this.mMVPMatrix = mMVPMatrix;
		this.mViewMatrix = mViewMatrix;
		this.mProjectionMatrix = mProjectionMatrix;
		this.color = color;
		getProgramValues(program);
		texture = TextureHelper.loadTexture(activity, img_resourse_id);
		// Builds mipmaps for whatever texture is currently bound to GL_TEXTURE_2D on the active
		// unit.
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		loadMesh (activity, obj_resource_id);
	}
	
	/**
	 * Variant without an image resource; supply a texture later with setTexture.
	 */
	public OBJMesh (Activity activity, int obj_resource_id, int program,
					float[] mViewMatrix, float[] mProjectionMatrix, float[] mMVPMatrix,
					float[] color) {

		this.mMVPMatrix = mMVPMatrix;
		this. mViewMatrix = mViewMatrix;
		this. mProjectionMatrix = mProjectionMatrix;
		this.color = color;
		getProgramValues(program);
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		loadMesh (activity, obj_resource_id);
	}
	
	public void setTexture(int texture) {
		this.texture = texture;
	}

	private void getProgramValues(int program) {
		// Grab the shader param's handle
		mMVPMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		mMVMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVMatrix");
		mTextureUniformHandle = GLES20.glGetUniformLocation(program, "u_Texture");
		mPositionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		mNormalHandle = GLES20.glGetAttribLocation(program, "a_Normal");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
		mColorHandle = GLES20.glGetUniformLocation(program, "u_Color");
	}

	/**
	 * Copies the arrays as they are at call time, so it must follow the constructor and any
	 * preScale; a later preScale does not reach the buffers. Native byte order is needed because
	 * GL reads the memory directly, and position(0) rewinds each buffer after put so GL reads from
	 * the first float.
	 */
	public void createFloatBuffers() {
		/**
		 * Creating ByteBuffer
		 */
		mSquareCoords = ByteBuffer.allocateDirect(modelVertices.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		mSquareCoords.put(modelVertices).position(0);

		mSqaureTextureCoords = ByteBuffer.allocateDirect(textureVertices.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		mSqaureTextureCoords.put(textureVertices).position(0);

		mSquareNormalCoords = ByteBuffer.allocateDirect(normalVertices.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		mSquareNormalCoords.put(normalVertices).position(0);
	}
	
	/**
	 * Load vertices from an XML resource, write it in local float[] variables
	 */
	private void loadMesh (Activity activity, int obj_resource_id) {

		// Create local temporary array.
		ArrayList<Float> tempModelArray = new ArrayList<Float>();
		ArrayList<Float> tempTextureArray = new ArrayList<Float>();
		ArrayList<Float> tempNormalArray = new ArrayList<Float>();

		// Create local temporary array for faces
		ArrayList<Integer> facesM = new ArrayList<Integer>();
		ArrayList<Integer> facesT = new ArrayList<Integer>();
		ArrayList<Integer> facesN = new ArrayList<Integer>();
		
		XmlResourceParser parser = activity.getResources().getXml(obj_resource_id);
		// Name of the most recent start tag; each TEXT event is routed by it, and text under any
		// other tag is ignored.
		String tag = null;
		try {
			while(parser.getEventType()!=XmlPullParser.END_DOCUMENT){
				if(parser.getEventType()==XmlPullParser.START_TAG){
				 tag=parser.getName();}
				// Each text block is split on newlines and every line is parsed as one number. A
				// parse or XML error stops reading, and the arrays below are built from whatever
				// was collected up to that point.
				if(parser.getEventType()==XmlPullParser.TEXT){switch(tag){
				case "v": {
					String[] t = parser.getText().split("\n");
					for (String s : t) { tempModelArray.add(Float.parseFloat(s)); }
					break;
				}
				case "t": {
					String[] t = parser.getText().split("\n");
					for (String s : t) { tempTextureArray.add(Float.parseFloat(s)); }
					break;
				}
				case "n": {
					String[] t = parser.getText().split("\n");
					for (String s : t) { tempNormalArray.add(Float.parseFloat(s)); }
					break;
				}
				case "fM": {
					String[] t = parser.getText().split("\n");
					for (String s : t) { facesM.add(Integer.parseInt(s)); }
					break;
				}
				case "fN": {
					String[] t = parser.getText().split("\n");
					for (String s : t) { facesN.add(Integer.parseInt(s)); }
					break;
				}
				case "fT": {
					String[] t = parser.getText().split("\n");
					for (String s : t) { facesT.add(Integer.parseInt(s)); }
					break;
				}
				}
				}
				parser.next();
			}
		} catch (NumberFormatException e) {e.printStackTrace();
		} catch (XmlPullParserException e) {e.printStackTrace();
		} catch (IOException e) { e.printStackTrace();
		} finally { parser.close();}

		// Convert Arraylist to floatArray.
		this.modelVertices = new float[facesM.size()*3];
		this.textureVertices = new float[facesT.size()*2];
		this.normalVertices = new float[facesN.size()*3];
		for (int i = 0; i < facesM.size(); i++) {
			modelVertices[i*3] = tempModelArray.get(facesM.get(i)*3);
			modelVertices[i*3 + 1] = tempModelArray.get(facesM.get(i)*3 + 1);
			modelVertices[i*3 + 2] = tempModelArray.get(facesM.get(i)*3 + 2);
		}
		// Texture coordinates use a stride of 2, so index k picks floats 2k and 2k+1.
		for (int i = 0; i < facesT.size(); i++) {
			textureVertices[i*2] = tempTextureArray.get(facesT.get(i)*2);
			textureVertices[i*2 + 1] = tempTextureArray.get(facesT.get(i)*2 + 1);
		}
		for (int i = 0; i < facesN.size(); i++) {
			normalVertices[i*3] = tempNormalArray.get(facesN.get(i)*3);
			normalVertices[i*3 + 1] = tempNormalArray.get(facesN.get(i)*3 + 1);
			normalVertices[i*3 + 2] = tempNormalArray.get(facesN.get(i)*3 + 2);
		}
	}
	
	/**
	 * Change sizes of local vertex float[] variable
	 */
	public void preScale (float scaleX, float scaleY, float scaleZ) {
		// Scales the stored positions in place, so repeated calls compound: two calls with 2 scale
		// by 4.
		for (int i = 0; i < this.modelVertices.length; i+=3) {
			this.modelVertices[i] *= scaleX;
			this.modelVertices[i + 1] *= scaleY;
			this.modelVertices[i + 2] *= scaleZ;
		}
	}
	
	/**
	 * Reset matrix
	 */
	public void resetModelMatrix() {
		// Must be called before move, rotate or postScale, because the matrix starts as all zeros
		// and those calls multiply onto it.
		Matrix.setIdentityM(mModelMatrix, 0);
	}

	/**
	 * Move model matrix
	 */
	public void move (float xPosition, float yPosition, float zPosition) {
		// translateM multiplies on the right, so transforms issued later act first on the
		// vertices. Calling move, then rotate, then postScale scales a vertex, then rotates it,
		// then translates it.
		Matrix.translateM(mModelMatrix, 0, xPosition, yPosition, zPosition);
	}
	
	/**
	 * Rotate model matrix
	 */
	public void rotate (float xRotation, float yRotation, float zRotation) {
		// Angles are in degrees and are applied about X, then Y, then Z; a zero angle skips that
		// multiplication.
		if (xRotation != 0)
			Matrix.rotateM(mModelMatrix, 0, xRotation, 1.0f, 0f, 0f);
		if (yRotation != 0)
			Matrix.rotateM(mModelMatrix, 0, yRotation, 0f, 1.0f, 0f);
		if (zRotation != 0)
			Matrix.rotateM(mModelMatrix, 0, zRotation, 0f, 0f, 1.0f);
	}
	
	/**
	 * Scale model matrix (scale)
	 */
	public void postScale (float xSize, float ySize, float zSize) {
		// Skipped when every factor is 1, since scaling by ones would leave the matrix unchanged.
		if (xSize != 1.0f || ySize != 1.0f || zSize != 1.0f)
			Matrix.scaleM(mModelMatrix, 0, xSize, ySize, zSize);
	}
	
	/**
	 * Loading texture to GLES20
	 */
	public void loadTexture() {
		// Bind the texture.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Binds the texture to unit 0 and points the u_Texture sampler at unit 0; both draw
		// methods repeat these same calls.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
		GLES20.glUniform1i(mTextureUniformHandle, 0);
	}
	
	/**
	 * Render this Mesh
	 */
	public void draw() {
		/**
		 * Bind texture
		 */
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
		GLES20.glUniform1i(mTextureUniformHandle, 0);
		
		// glVertexAttribPointer reads from the buffer's current position, so each buffer is
		// rewound first.
		mSquareCoords.position(0);
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, mSquareCoords);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		mSquareNormalCoords.position(0);
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 0, mSquareNormalCoords);
		GLES20.glEnableVertexAttribArray(mNormalHandle);
		mSqaureTextureCoords.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0, mSqaureTextureCoords);
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

		// color must hold at least four entries, passed as the four components of u_Color.
		GLES20.glUniform4f(mColorHandle, color[0], color[1], color[2], color[3]);
		
		// Calculate matrixes
		Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
		// mMVPMatrix first holds view times model and is uploaded as u_MVMatrix.
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
		// The same array is then overwritten with projection times model-view, which is why MV is
		// uploaded before this step.
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
		// The draw that follows uses one vertex per three position floats: for example, 108 floats
		// give 36 vertices, or 12 triangles.
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		// Render
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mSquareCoords.capacity() / mPositionDataSize);
	}

	/**
	 * Render this Mesh
	 * parameters:
	 * 		position of x, y, z axis
	 * 		rotation of x, y, z axis 
	 * 		size of x, y, z axis
	 */
	public void draw(float xPosition, float yPosition, float zPosition,
                     float xRotation, float yRotation, float zRotation,
                     float xSize, float ySize, float zSize) {

		/**
		 * Bind texture
		 */
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Identical setup to draw(), but the model matrix is rebuilt from the arguments,
		// discarding any earlier move, rotate or postScale.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
		GLES20.glUniform1i(mTextureUniformHandle, 0);

		mSquareCoords.position(0);
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, mSquareCoords);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		mSquareNormalCoords.position(0);
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 0, mSquareNormalCoords);
		GLES20.glEnableVertexAttribArray(mNormalHandle);
		mSqaureTextureCoords.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0, mSqaureTextureCoords);
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

		GLES20.glUniform4f(mColorHandle, color[0], color[1], color[2], color[3]);
		
		// Begin matrix transformation model
		Matrix.setIdentityM(mModelMatrix, 0);
		// Same order as move, rotate and postScale: scale acts first on the vertices, then
		// rotation, then translation.
		Matrix.translateM(mModelMatrix, 0, xPosition, yPosition, zPosition);
		if (xRotation != 0)
			Matrix.rotateM(mModelMatrix, 0, xRotation, 1.0f, 0f, 0f);
		if (yRotation != 0)
			Matrix.rotateM(mModelMatrix, 0, yRotation, 0f, 1.0f, 0f);
		if (zRotation != 0)
			Matrix.rotateM(mModelMatrix, 0, zRotation, 0f, 0f, 1.0f);
		if (xSize != 1.0f || ySize != 1.0f || zSize != 1.0f)
			Matrix.scaleM(mModelMatrix, 0, xSize, ySize, zSize);

		// Calculate matrixes
		Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		// Render
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mSquareCoords.capacity() / mPositionDataSize);
	}
}
