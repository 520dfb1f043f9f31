/*
 * Declares a source of device status snapshots and of click-tracking records, which it can also
 * clear.
 */
package caltavio.android.services.stats;

import java.util.List;
import java.util.Map;

import caltavio.android.model.DeviceStats;

public interface DeviceStatsBuilder {

	DeviceStats buildDeviceStatusSnapshot();

	List<Map<String, Object>> buildClickTrackingData();

	void resetClickTrackingData();

	boolean isUpdateUser();
}
