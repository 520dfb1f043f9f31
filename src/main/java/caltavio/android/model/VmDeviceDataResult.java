package caltavio.android.model;

import java.util.Map;

import caltavio.android.model.api.VmBaseResult;

/**
 * The getDeviceData answer as a map; it holds the "deviceId".
 */
public class VmDeviceDataResult extends VmBaseResult {

	private Map<String, Object> deviceData;

	public Map<String, Object> getDeviceData() {
		return deviceData;
	}

	public void setDeviceData(Map<String, Object> deviceData) {
		this.deviceData = deviceData;
	}

	@Override
	public String toString() {
		return "VmDeviceDataResult [deviceData=" + deviceData + "]";
	}
}
