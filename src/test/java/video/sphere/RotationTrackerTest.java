/*
 * Checks that RotationTracker gives no matrix before any rotation is recorded and returns the
 * rotation relative to the first recorded heading at a given time. It also checks that the tracker
 * no longer answers for a time before the last entry read.
 */
package video.sphere;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotationTrackerTest {

  @Test
  public void returnsRecordedRotationRelativeToFirstHeading() {
    RotationTracker tracker = new RotationTracker();
    float[] out = new float[16];
    assertFalse(tracker.getMatrixAt(out, 0));

    float quarter = (float) (Math.PI / 2);
    tracker.recordRotation(1_000, new float[] {0, quarter, 0}); // first frame: turned 90° about y
    tracker.recordRotation(2_000, new float[] {0, 0, 0}); // then facing ahead again
    // At 1500 the entry from 1000 applies, and relative to itself that entry is the identity.
    assertTrue(tracker.getMatrixAt(out, 1_500));
    float[] identity = new float[16];
    Matrix.setIdentityM(identity, 0);
    assertArrayEquals(identity, out, 1e-6f); // the first heading is taken out

    assertTrue(tracker.getMatrixAt(out, 2_000));
    float[] turnedBack = new float[16];
    // Taking out the first heading's quarter turn about y leaves this 90 degree rotation about y.
    Matrix.setRotateM(turnedBack, 0, 90, 0, 1, 0);
    assertArrayEquals(turnedBack, out, 1e-6f);
    assertFalse(tracker.getMatrixAt(out, 1_000)); // older entries are gone
  }
}
