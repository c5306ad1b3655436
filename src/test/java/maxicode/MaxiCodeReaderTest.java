/*
 * Checks MaxiCodeReader. bitmap turns an image's ARGB pixels into a luminance source behind a
 * HybridBinarizer. One test decodes a stored MaxiCode image with the PURE_BARCODE hint. The other
 * shows NotFoundException both for a blank image with the hint and for the real image without any
 * hints.
 */
package maxicode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Test;

public class MaxiCodeReaderTest {
  /**
   * Read-only one-entry hint map shared by the tests.
   */
  private static final Map<DecodeHintType, ?> PURE =
      Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE);

  private static BinaryBitmap bitmap(BufferedImage image) {
    int w = image.getWidth();
    int h = image.getHeight();
    // A scan width of w gives one row of w pixels after another, which is the layout
    // RGBLuminanceSource takes.
    int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
    return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
  }

  @Test
  public void decodesPureMaxiCode() throws Exception {
    // made once with: zint -b MAXICODE -d "Issue 3 MaxiCode" -o maxicode.png
    BufferedImage png = ImageIO.read(getClass().getResourceAsStream("/maxicode/maxicode.png"));
    Result result = new MaxiCodeReader().decode(bitmap(png), PURE);
    assertEquals("Issue 3 MaxiCode", result.getText());
    assertEquals(BarcodeFormat.MAXICODE, result.getBarcodeFormat());
  }

  @Test
  public void notFoundWithoutCodeOrPureHint() throws Exception {
    // New TYPE_INT_RGB pixels are black, so the image is filled white before use.
    BufferedImage blank = new BufferedImage(90, 90, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = blank.getGraphics();
    g.setColor(java.awt.Color.WHITE);
    g.fillRect(0, 0, 90, 90); // all white: nothing to sample
    MaxiCodeReader reader = new MaxiCodeReader();
    assertThrows(NotFoundException.class, () -> reader.decode(bitmap(blank), PURE));
    BufferedImage png = ImageIO.read(getClass().getResourceAsStream("/maxicode/maxicode.png"));
    // Without the pure-barcode hint, the same image that decodes above is not found.
    assertThrows(NotFoundException.class, () -> reader.decode(bitmap(png)));
  }
}
