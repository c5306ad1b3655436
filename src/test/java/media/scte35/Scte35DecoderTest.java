/*
 * Checks Scte35Decoder on hand-built SCTE-35 splice_info_section bytes. decode writes the fixed
 * header and the command into a MetadataInputBuffer with the given timeUs and subsampleOffsetUs,
 * then decodes it. The tests cover splice_insert, time_signal, private, splice_null and an unknown
 * command type.
 */
package media.scte35;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.scte35.PrivateCommand;
import com.google.android.exoplayer2.metadata.scte35.SpliceInsertCommand;
import com.google.android.exoplayer2.metadata.scte35.SpliceNullCommand;
import com.google.android.exoplayer2.metadata.scte35.TimeSignalCommand;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Scte35DecoderTest {
  private final Scte35Decoder decoder = new Scte35Decoder();

  /** A splice_info_section: 14 header bytes (pts_adjustment, command length and type), then the command. */
  private Metadata decode(long ptsAdjustment, int type, byte[] command, long timeUs, long offsetUs) {
    // The header fields add up to 1+2+1+1+4+1+1+1+1+1 = 14 bytes before the command.
    ByteBuffer section = ByteBuffer.allocate(14 + command.length);
    section.put((byte) 0xFC).putShort((short) 0x3000).put((byte) 0)
        .put((byte) (ptsAdjustment >>> 32 & 1)).putInt((int) ptsAdjustment).put((byte) 0)
        .put((byte) 0xFF).put((byte) (0xF0 | command.length >> 8)).put((byte) command.length)
        .put((byte) type).put(command);
    MetadataInputBuffer input = new MetadataInputBuffer();
    input.ensureSpaceForWrite(section.capacity());
    // flip rewinds the buffer so the decoder reads from the first byte.
    input.data.put(section.array()).flip();
    input.timeUs = timeUs;
    input.subsampleOffsetUs = offsetUs;
    return decoder.decode(input);
  }

  private static byte[] bytes(int... values) {
    byte[] out = new byte[values.length];
    for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
    return out;
  }

  @Test
  public void decodesSpliceCommands() {
    // splice_insert: event 0x12345678, out of network, program splice at pts 90000 (1 s)
    byte[] insert = bytes(0x12, 0x34, 0x56, 0x78, 0x7F, 0xCF, 0xFE, 0x00, 0x01, 0x5F, 0x90, 0x00, 0x01, 0, 0);
    // A pts_adjustment of 9000 is added to the 90000 splice time; timeUs of 5 s plays no part in
    // the position.
    Metadata metadata = decode(9000, 5, insert, 5_000_000, 2_000_000);
    SpliceInsertCommand spliceInsert = (SpliceInsertCommand) metadata.get(0);
    assertEquals(0x12345678L, spliceInsert.spliceEventId);
    assertTrue(spliceInsert.outOfNetworkIndicator);
    assertEquals(99_000, spliceInsert.programSplicePts);
    // 1.1 s of stream time plus the buffer's subsample offset
    assertEquals(3_100_000, spliceInsert.programSplicePlaybackPositionUs);

    // time_signal: the 33rd bit of pts_adjustment is carried into the splice time
    TimeSignalCommand timeSignal =
        (TimeSignalCommand) decode(1L << 32, 6, bytes(0xFE, 0x00, 0x01, 0x5F, 0x90), 0, 0).get(0);
    assertEquals((1L << 32) + 90_000, timeSignal.ptsTime);

    PrivateCommand privateCommand =
        (PrivateCommand) decode(7, 255, bytes('C', 'U', 'E', 'I', 1, 2, 3), 0, 0).get(0);
    assertEquals(0x43554549L, privateCommand.identifier);
    assertArrayEquals(bytes(1, 2, 3), privateCommand.commandBytes);
    assertEquals(7, privateCommand.ptsAdjustment);

    // Type 0 with an empty command decodes to a splice_null command.
    assertTrue(decode(0, 0, new byte[0], 0, 0).get(0) instanceof SpliceNullCommand);
  }

  @Test
  public void unknownCommandTypeGivesEmptyMetadata() {
    // Type 0x10 is not handled, so the result holds no entries.
    Metadata metadata = decode(0, 0x10, bytes(1, 2), 0, 0);
    assertEquals(0, metadata.length());
  }
}
