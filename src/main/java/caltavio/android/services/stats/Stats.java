package caltavio.android.services.stats;

public interface Stats {

	/**
	 * <p>
	 * Creates a statistics snapshot. Typically the {@link Snapshot} is an
	 * immutable recording of the current stats.
	 * </p>
	 *
	 * @return a statistic snapshot.
	 */
	Snapshot createSnapshot();

	/**
	 * Reset the statistics to zero.
	 */
	void reset();

	/**
	 * A snapshot is meant to be an immutable recording, so a later reset on its Stats should leave
	 * one already taken unchanged.
	 */
	interface Snapshot {

		public void dumpToLog();

		public String dumpToString();

		/**
		 * @return A short readable title for the module statistics
		 */
		public String getTitle();
	}
}
