/*
 * Sits in ExoPlayer's scte35 package, so it can reach each splice command's package-private
 * parseFromSection and expose it as a public static method. Each method passes its arguments
 * through unchanged and returns the parsed command.
 */
package com.google.android.exoplayer2.metadata.scte35;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;

/**
 * Opens ExoPlayer's package-private splice command parsers to media.scte35.Scte35Decoder.
 */
public final class SpliceSections {

    public static SpliceInsertCommand parseInsert(ParsableByteArray sectionData, long ptsAdjustment, TimestampAdjuster timestampAdjuster) {
        return SpliceInsertCommand.parseFromSection(sectionData, ptsAdjustment, timestampAdjuster);
    }

    public static SpliceScheduleCommand parseSchedule(ParsableByteArray sectionData) {
        return SpliceScheduleCommand.parseFromSection(sectionData);
    }

    public static TimeSignalCommand parseTimeSignal(ParsableByteArray sectionData, long ptsAdjustment, TimestampAdjuster timestampAdjuster) {
        return TimeSignalCommand.parseFromSection(sectionData, ptsAdjustment, timestampAdjuster);
    }

    /**
     * commandLength tells the private-command parser how many bytes of sectionData belong to this
     * command.
     */
    public static PrivateCommand parsePrivate(ParsableByteArray sectionData, int commandLength, long ptsAdjustment) {
        return PrivateCommand.parseFromSection(sectionData, commandLength, ptsAdjustment);
    }
}
