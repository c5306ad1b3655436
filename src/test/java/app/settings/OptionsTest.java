/*
 * Checks that Options.clone gives a new object that shares its fields' references: mesh and
 * sources are the same instances in both.
 */
package app.settings;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {
  @Test
  public void cloneIsShallow() throws Exception {
    Options options = new Options();
    options.setLooping(true);
    Options copy = (Options) options.clone();
    assertNotSame(options, copy);
    assertTrue(copy.getLooping());
    assertSame(options.getMesh(), copy.getMesh());
    copy.sources.add(new Source());
    assertSame(options.sources, copy.sources);
    copy.setViewport(new ViewportOptions());
    // Replacing the viewport on the copy leaves the original's viewport alone.
    assertNotSame(options.getViewport(), copy.getViewport());
  }
}
