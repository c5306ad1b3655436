package video.sphere;

import android.opengl.Matrix;

import com.google.android.exoplayer2.util.GlUtil;
import com.google.android.exoplayer2.util.TimedValueQueue;

/**
 * Tracks changes in rotation so they can be applied to the video view.
 */
public final class RotationTracker
{
		/** Initial rotation matrix, used to adjust movement data. */
		public final float[] initialMatrix = new float[16];
		/** Matrix for the last frame's rotation information. */
		public final float[] frameMatrix = new float[16];
		/**
		 * Rotation vectors keyed by timestamp in microseconds, filled by recordRotation and drained
		 * by getMatrixAt.
		 */
		public final TimedValueQueue<float[]> rotationHistory = new TimedValueQueue<float[]>();
		/** Whether initialMatrix has been set. */
		public boolean initialized;

		/**
		 * Sets up a matrix that gives the initial rotation to apply to the scene
		 * based on the first frame's rotation.
		 * @param out The matrix that will be modified.
		 * @param frameMatrix The rotation matrix of the first frame.
		 */
		public static void computeInitialRotation(float[] out, float[] frameMatrix) {
			// Keeps only the heading of the first frame, as a normalized rotation about the y axis
			// built from elements 8 and 10. Example: [8] = 3 and [10] = 4 give magnitude 5, so
			// out[0] = out[10] = 0.8, out[2] = 0.6 and out[8] = -0.6.
			GlUtil.setToIdentity(out);
			float magnitude = (float)Math.sqrt(frameMatrix[10] * frameMatrix[10] +
					frameMatrix[8] * frameMatrix[8]);
			out[0] = frameMatrix[10] / magnitude;
			out[2] = frameMatrix[8] / magnitude;
			out[8] = -frameMatrix[8] / magnitude;
			out[10] = frameMatrix[10] / magnitude;
		}
		
	/**
	* Convert a rotation vector to a matrix.
	* @param out A 4x4 matrix to hold the rotation.
	* @param rotationVector The vector to convert.
	*/
	public static void rotationVectorToMatrix(float[] out, float[] rotationVector)
	{

		float x = rotationVector[0];
		// The y component is negated.
		float y = -rotationVector[1];
		// The z component is negated.
		float z = -rotationVector[2];
		float magnitude = Matrix.length(x, y, z);
		if (magnitude != 0) 
		{
			// The vector's length is the angle in radians, while setRotateM wants degrees and a
			// unit axis. Example: a length of π/2 becomes 90 degrees.
			Matrix.setRotateM(out, 0, (float)Math.toDegrees(magnitude), x / magnitude, y / magnitude, z / magnitude);
		} 
		else 
		{
			// A zero vector means no rotation, and this branch avoids dividing by zero.
			GlUtil.setToIdentity(out);
		}
	}
	/**
	 * Get the matrix at the given time, and apply its rotation to the given rotation matrix.
	 * @param out The matrix to rotate.
	 * @param timeUs The time for the desired matrix to retrieve.
	 * @return Whether a matrix for the given time could be retrieved.
	 */
	public boolean getMatrixAt(float[] out, long timeUs) 
	{
		// pollFloor returns the latest entry at or before timeUs and removes it along with all
		// older ones. Asking for an earlier time afterwards finds nothing.
		float[] rotationVector = rotationHistory.pollFloor(timeUs);
		if (rotationVector == null) {
			return false;
		}
		rotationVectorToMatrix(frameMatrix, rotationVector);
		// The first matrix found after construction or reset fixes the initial heading for all
		// later frames.
		if (!initialized) {
			computeInitialRotation(initialMatrix, frameMatrix);
			initialized = true;
		}
		Matrix.multiplyMM(out, 0, initialMatrix, 0, frameMatrix, 0);
		return true;
	}
	
	public void reset() 
	{
		rotationHistory.clear();
		// Clearing the flag makes the next retrieved frame set a new initial heading.
		initialized = false;
	}
	public void recordRotation(long timestampUs, float[] rotationVector) {
		rotationHistory.add(timestampUs, rotationVector);
	}
}
