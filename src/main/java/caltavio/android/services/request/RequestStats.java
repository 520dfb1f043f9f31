/*
 * Accumulates network request figures for RequestService: each RequestLoader round trip adds its
 * byte count and duration through dispatchRequestFetched, which also recomputes both averages from
 * the new totals and count. dispatchRequestFetched, reset and createSnapshot are synchronized, so
 * loaders on separate threads can report while createSnapshot copies a consistent set into an
 * immutable Snapshot. Snapshot formats those values for the log or a string.
 */
package caltavio.android.services.request;

import java.io.PrintWriter;
import java.io.StringWriter;

import caltavio.android.services.stats.Stats;
import caltavio.android.util.Converter;
import caltavio.android.util.L;
import caltavio.android.util.StatisticsUtils;
import caltavio.android.util.StringUtils;

public class RequestStats implements Stats {

    public long averageBytesRequestSize;
    public long totalBytesFetchFromNet;
    public long totalRequestDurationMs;
    public long averageRequestTimeMs;
    public int totalRequestCount;

    /**
     * Example: calls with (1000 bytes, 200 ms) and (3000 bytes, 400 ms) leave count 2, 4000 bytes
     * and 600 ms, and each average is recomputed by StatisticsUtils.average from those totals.
     */
    public synchronized void dispatchRequestFetched(long bytes, long timeMs) {
        totalRequestCount++;
        totalBytesFetchFromNet += bytes;
        averageBytesRequestSize = StatisticsUtils.average(totalRequestCount, totalBytesFetchFromNet);

        totalRequestDurationMs += timeMs;
        averageRequestTimeMs = StatisticsUtils.average(totalRequestCount, totalRequestDurationMs);
    }

    @Override
    public synchronized void reset() {
        totalRequestCount = 0;
        totalBytesFetchFromNet = 0L;
        averageBytesRequestSize = 0L;
        totalRequestDurationMs = 0L;
        averageRequestTimeMs = 0L;
    }

    @Override
    public synchronized Snapshot createSnapshot() {
        // Argument order differs from field order: byte figures come before the durations and the
        // count is fifth, matching the Snapshot constructor.
        Snapshot snapshot = new Snapshot(
                totalBytesFetchFromNet,
                averageBytesRequestSize,
                totalRequestDurationMs,
                averageRequestTimeMs,
                totalRequestCount,
                System.currentTimeMillis()
                );

        return snapshot;
    }

    @Override
    public String toString() {
        return "RequestService stats";
    }

    /**
     * Immutable copy of the counters along with the time it was taken.
     */
    public static class Snapshot implements Stats.Snapshot {

        public final int totalRequestCount;
        public final long totalRequestSizeBytes;
        public final long averageRequestSizeBytes;
        public final long totalRequestDurationMs;
        public final long averageRequestDurationMs;
        public final long timeStamp;

        public Snapshot(
                long totalRequestSize,
                long averageRequestSize,
                long totalRequestDurationMs,
                long averageRequestDurationMs,
                int totalRequestCount,
                long timeStamp) {

            this.totalRequestCount = totalRequestCount;
            this.totalRequestSizeBytes = totalRequestSize;
            this.averageRequestSizeBytes = averageRequestSize;
            this.totalRequestDurationMs = totalRequestDurationMs;
            this.averageRequestDurationMs = averageRequestDurationMs;
            this.timeStamp = timeStamp;
        }

        @Override
        public void dumpToLog() {
            StringWriter logWriter = new StringWriter();
            dump(new PrintWriter(logWriter));

            L.i(logWriter.toString());
        }

        @Override
        public String dumpToString() {
            StringWriter logWriter = new StringWriter();
            dump(new PrintWriter(logWriter));

            return logWriter.toString();
        }

        /**
         * Sizes are printed through StringUtils.humanReadableByteCount and durations in seconds
         * via Converter.convertMsToSec; "Total downloaded" shows the request count.
         */
        public void dump(PrintWriter writer) {
            writer.println("--------------------------------");
            writer.println("  RequestService Stats");
            writer.println("--------------------------------");

            writer.print("  Total downloaded: ");
            writer.println(totalRequestCount);
            writer.print("  Total size: ");
            writer.println(StringUtils.humanReadableByteCount(totalRequestSizeBytes, true));
            writer.print("  Average size: ");
            writer.println(StringUtils.humanReadableByteCount(averageRequestSizeBytes, true));
            writer.print("  Total download time: ");
            writer.println(Converter.convertMsToSec(totalRequestDurationMs) + "s");
            writer.print("  Average download time: ");
            writer.println(Converter.convertMsToSec(averageRequestDurationMs) + "s");

            writer.println(" ");
            // flush pushes the text into the wrapped StringWriter before dumpToLog or dumpToString
            // read it.
            writer.flush();
        }

        @Override
        public String getTitle() {
            return "RequestService Stats";
        }
    }
}
