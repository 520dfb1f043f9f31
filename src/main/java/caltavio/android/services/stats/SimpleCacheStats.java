/*
 * Declares a cache statistics contract with hit, miss and operation counters, plus an immutable
 * snapshot type that renders those counters as an indented text report. Both dumpToLog and
 * dumpToString build the report by calling dump on a fresh StringWriter, so the logged text and
 * the returned string are identical.
 */
package caltavio.android.services.stats;

import java.io.PrintWriter;
import java.io.StringWriter;

import caltavio.android.util.L;
import caltavio.android.util.StatisticsUtils;
import caltavio.android.util.StringUtils;

public interface SimpleCacheStats extends Stats {

	void performCacheHit();

	void performCacheMiss();

	void performOperationCount();

	@Override
	Snapshot createSnapshot();

	@Override
	void reset();

	class SnapshotImpl implements Snapshot {

		public final int totalEntries;
		public final int totalOperationCount;
		public final long maxSize;
		public final long currentSize;
		public final int cacheHit;
		public final int cacheMiss;

		/**
		 * Argument order differs from field order: totalOperationCount comes last, after
		 * cacheMiss, so callers must pass it in that position.
		 */
		public SnapshotImpl(int totalEntries, long maxSize, long currentSize, int cacheHit, int cacheMiss, int totalOperationCount) {
			this.totalEntries = totalEntries;
			this.totalOperationCount = totalOperationCount;
			this.maxSize = maxSize;
			this.currentSize = currentSize;
			this.cacheHit = cacheHit;
			this.cacheMiss = cacheMiss;
		}

		@Override
		public void dumpToLog() {
			final StringWriter s = new StringWriter();
			dump(new PrintWriter(s));
			L.i(s.toString());
		}

		@Override
		public String dumpToString() {
			final StringWriter s = new StringWriter();
			dump(new PrintWriter(s));
			return s.toString();
		}

		public void dump(PrintWriter writer) {
			final String align = "    ";
			writer.print(align + "Total operation: ");
			writer.println(totalOperationCount);
			writer.print(align + "Hits: ");
			writer.println(cacheHit);
			writer.print(align + "Hits Rate %: ");
			// Both rates use hits plus misses as the total, e.g. 3 hits and 1 miss pass (3, 4)
			// here and (1, 4) for the miss rate.
			writer.println(StatisticsUtils.calculatePercentage(cacheHit, cacheHit + cacheMiss));
			writer.print(align + "Misses: ");
			writer.println(cacheMiss);
			writer.print(align + "Misses Rate %: ");
			writer.println(StatisticsUtils.calculatePercentage(cacheMiss, cacheHit + cacheMiss));
			writer.print(align + "Max cache size: ");
			writer.println(StringUtils.humanReadableByteCount(maxSize, true));
			writer.print(align + "Now cache size: ");
			writer.println(StringUtils.humanReadableByteCount(currentSize, true));
			writer.print(align + "Perc Full: ");
			writer.print(StatisticsUtils.calculatePercentage(currentSize, maxSize));
			writer.println(" %");
			writer.print(align + "Entries Count: ");
			writer.println(totalEntries);
			writer.print(align + "Avg Entry Size: ");
			// Guards the long division below, which throws ArithmeticException on zero; the
			// average is truncated, e.g. 1000 bytes over 3 entries gives 333.
			if (totalEntries != 0)
				writer.println(StringUtils.humanReadableByteCount((currentSize / totalEntries), true));
			else
				writer.println(" Empty");
			// Flushes so the caller's writer holds the complete report before its text is read.
			writer.flush();
		}

		@Override
		public String getTitle() {
			return "Cache Stats";
		}
	}
}
