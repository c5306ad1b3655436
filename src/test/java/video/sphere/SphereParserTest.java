/*
 * Builds projection boxes byte by byte and checks what SphereParser makes of them. A raw and a
 * deflated mesh must give the same single mesh, and a wrong version, an unknown encoding, a
 * missing mesh or cut-off data must give null. SphereMesh.createDefaultSphere is checked for its
 * vertex count and radius. box frames any body with its size and type, while meshBox and
 * mshpHeader fill the mesh and mshp bodies.
 */
package video.sphere;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.Deflater;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SphereParserTest {

  private static byte[] box(String type, byte[]... parts) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (byte[] part : parts) body.write(part);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream(out);
    // The size counts its own 4 bytes and the 4-byte type, so a 12-byte body gives a 20-byte box.
    // writeBytes keeps only the low byte of each char, so type must be four ASCII characters.
    data.writeInt(8 + body.size());
    data.writeBytes(type);
    body.writeTo(out);
    return out.toByteArray();
  }

  /** A mesh box: coordinates {0, 1}; one vertex (1, 0, 1, 0, 1); one strip of 2 indices on texture 0. */
  private static byte[] meshBox() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream(out);
    data.writeInt(2);
    data.writeFloat(0f);
    data.writeFloat(1f);
    data.writeInt(1);
    data.write(new byte[] {(byte) 0x88, (byte) 0x80}); // 5 zig-zag deltas of 2 bits: +1 0 +1 0 +1
    data.writeInt(1); // mesh count
    data.write(0); // texture id
    data.write(1); // draw mode: triangle strip
    data.writeInt(2); // index count
    data.write(0); // two 1-bit index deltas
    return box("mesh", out.toByteArray());
  }

  /** Header of a mshp box body: version 0, flags, crc, then the encoding. */
  private static byte[] mshpHeader(int version, String encoding) {
    byte[] header = new byte[12];
    header[0] = (byte) version;
    // Bytes 1 to 7 stay zero and the encoding fills bytes 8 to 11, which is why "raw " carries a
    // trailing space.
    System.arraycopy(encoding.getBytes(), 0, header, 8, 4);
    return header;
  }

  private static void assertMesh(SphereMesh sphere) {
    assertTrue(sphere.singleMesh);
    assertEquals(2, sphere.projection);
    SphereMesh.Mesh mesh = sphere.mainMesh.getMesh(0);
    assertEquals(0, mesh.textureId);
    assertEquals(1, mesh.mode);
    // Both strip indices name the single vertex, so its position (1, 0, 1) and its texture point
    // (0, 1) each appear twice.
    assertArrayEquals(new float[] {1, 0, 1, 1, 0, 1}, mesh.vertices, 0f);
    assertArrayEquals(new float[] {0, 1, 0, 1}, mesh.texCoords, 0f);
  }

  @Test
  public void parsesRawAndDeflatedProjection() throws IOException {
    byte[] proj = box("proj", box("prhd", new byte[12]), box("mshp", mshpHeader(0, "raw "), meshBox()));
    assertMesh(SphereParser.parse(proj, 2));

    // With nowrap set to true, the output is raw deflate data without the zlib header and
    // checksum.
    Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    deflater.setInput(meshBox());
    deflater.finish();
    byte[] compressed = new byte[200];
    // The 37-byte mesh box fits the 200-byte buffer easily, and the copy is trimmed to the bytes
    // deflate actually produced.
    compressed = Arrays.copyOf(compressed, deflater.deflate(compressed));
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    body.write(mshpHeader(0, "dfl8"));
    body.write(compressed);
    assertMesh(SphereParser.parse(body.toByteArray(), 2)); // a mshp body without proj header
  }

  @Test
  public void rejectsBadData() throws IOException {
    assertNull(SphereParser.parse(box("proj", box("mshp", mshpHeader(1, "raw "), meshBox())), 0));
    assertNull(SphereParser.parse(box("proj", box("mshp", mshpHeader(0, "zip "), meshBox())), 0));
    assertNull(SphereParser.parse(box("proj", box("mshp", mshpHeader(0, "raw "))), 0)); // no mesh
    byte[] truncated = box("proj", box("mshp", mshpHeader(0, "raw "), meshBox()));
    // Cutting 20 bytes leaves the box sizes claiming more data than there is.
    assertNull(SphereParser.parse(Arrays.copyOf(truncated, truncated.length - 20), 0));
  }

  @Test
  public void createsDefaultSphereAsOneStrip() {
    SphereMesh sphere = SphereMesh.createDefaultSphere(1);
    SphereMesh.Mesh mesh = sphere.mainMesh.getMesh(0);
    assertTrue(sphere.singleMesh);
    assertEquals(1, mesh.mode);
    assertEquals(0, mesh.textureId);
    // ((72 + 1) × 2 + 2) × 36 = 148 × 36 = 5328 vertices, all in the one strip.
    assertEquals(((72 + 1) * 2 + 2) * 36, mesh.getVertexCount());
    for (int i = 0; i < mesh.vertices.length; i += 3) {
      float[] v = Arrays.copyOfRange(mesh.vertices, i, i + 3);
      // Every vertex lies 50 units from the origin, within 0.001.
      assertEquals(50f, (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]), 1e-3f);
    }
    assertEquals(-50f, mesh.vertices[1], 1e-3f); // starts at the south pole
  }
}
