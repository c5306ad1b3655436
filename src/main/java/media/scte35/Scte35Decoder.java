/*
 * Decodes one SCTE-35 splice info section per call into a Metadata that holds the parsed splice
 * command, or no entries when no command is produced. A bit reader walks the fixed header to get
 * the PTS adjustment and the command length and type. A byte reader over the same bytes is moved
 * to the command body and passed to the SpliceSections parser for that type. The timestamp
 * adjuster is kept between calls, so insert and time-signal commands go on using the same one
 * until the buffer's subsample offset changes.
 */
package media.scte35;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.SimpleMetadataDecoder;
import com.google.android.exoplayer2.metadata.scte35.PrivateCommand;
import com.google.android.exoplayer2.metadata.scte35.SpliceCommand;
import com.google.android.exoplayer2.metadata.scte35.SpliceInsertCommand;
import com.google.android.exoplayer2.metadata.scte35.SpliceNullCommand;
import com.google.android.exoplayer2.metadata.scte35.SpliceScheduleCommand;
import com.google.android.exoplayer2.metadata.scte35.SpliceSections;
import com.google.android.exoplayer2.metadata.scte35.TimeSignalCommand;
import com.google.android.exoplayer2.util.ParsableBitArray;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;

import java.nio.ByteBuffer;

public final class Scte35Decoder extends SimpleMetadataDecoder {

    private static final int TYPE_SPLICE_NULL = 0;
    private static final int TYPE_SPLICE_SCHEDULE = 4;
    private static final int TYPE_SPLICE_INSERT = 5;
    private static final int TYPE_TIME_SIGNAL = 6;
    private static final int TYPE_PRIVATE_COMMAND = 255;

    public final ParsableByteArray sectionData;
    public final ParsableBitArray bitReader;
    public TimestampAdjuster timestampAdjuster;

  /** Creates a new SCTE-35 decoder. */
  public Scte35Decoder() {
    sectionData = new ParsableByteArray();
    bitReader = new ParsableBitArray();
  }

    @Override
    public Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
        if (timestampAdjuster == null
                || inputBuffer.subsampleOffsetUs != timestampAdjuster.getTimestampOffsetUs()) {
            // Recreate the timestamp adjuster whenever the subsample offset of the input
            // buffer no longer matches its offset.
            timestampAdjuster = new TimestampAdjuster(inputBuffer.timeUs);
            // The first adjust call fixes the adjuster's offset at timeUs minus the given time,
            // which equals subsampleOffsetUs. With timeUs 10,000,000 and an offset of 2,000,000,
            // the offset becomes 2,000,000, so the check above passes for later buffers with that
            // same offset.
            timestampAdjuster.adjustSampleTimestamp(inputBuffer.timeUs - inputBuffer.subsampleOffsetUs);
        }
        byte[] inputBufferData = buffer.array();
        int size = buffer.limit();
        sectionData.reset(inputBufferData, size);
        bitReader.reset(inputBufferData, size);
        bitReader.skipBits(39); // skip the header fields before the 33-bit PTS value
        // Joins the top bit and the low 32 bits into the 33-bit adjustment. The mask stops the
        // 32-bit read from sign-extending when its top bit is set, so bits 1 and 0x80000000 give
        // 0x180000000.
        long ptsAdjustment = (long) bitReader.readBits(1) << 32 | (bitReader.readBits(32) & 0xFFFFFFFFL);
        bitReader.skipBits(20); // skip the fields up to the command length
        // The command length and type end 14 bytes in, where the command starts.
        int spliceCommandLength = bitReader.readBits(12);
        int spliceCommandType = bitReader.readBits(8);
        SpliceCommand command = null;
        // The header reads total 39 + 33 + 20 + 12 + 8 = 112 bits, and skipping exactly 14 bytes
        // keeps sectionData in step with where bitReader stopped.
        sectionData.skipBytes(14);
        if (spliceCommandType == TYPE_SPLICE_INSERT) {
            command = SpliceSections.parseInsert(sectionData, ptsAdjustment, timestampAdjuster);
        } else if (spliceCommandType == TYPE_SPLICE_NULL) {
            command = new SpliceNullCommand();
        } else if (spliceCommandType == TYPE_SPLICE_SCHEDULE) {
            command = SpliceSections.parseSchedule(sectionData);
        } else if (spliceCommandType == TYPE_TIME_SIGNAL) {
            command = SpliceSections.parseTimeSignal(sectionData, ptsAdjustment, timestampAdjuster);
        } else if (spliceCommandType == TYPE_PRIVATE_COMMAND) {
            command =
                    SpliceSections.parsePrivate(sectionData, spliceCommandLength, ptsAdjustment);
        }
        return command == null ? new Metadata() : new Metadata(new Metadata.Entry[]{command});
    }

}
