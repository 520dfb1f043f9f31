/*
 * Holds a flat set of values about server and API versions, the app, the device and its
 * connection, the user, a list of tracked views, and timings and byte totals for image and JSON
 * fetches. It has no logic beyond plain getters, setters and toString, and nothing here validates
 * or computes any value. Each field keeps whatever the caller last set, with numeric fields
 * starting at 0, the flag at false and the rest at null. Callers must therefore fill every value
 * they care about before the object is read or printed.
 */
package caltavio.android.model;

import java.util.List;

import caltavio.android.services.tracking.Tracking;

/**
 * Device and application statistics
 * 
 */
public class DeviceStats {

	private String serverUrl;
	/**
	 * Kept as an int, separate from the string appVersion, so the two cannot be compared without
	 * converting one of them.
	 */
	private int notificationVersion;
	private int apiVersion;
	private String appVersion;
	private String appType;
	private String deviceType;
	/**
	 * Printed unchanged by toString, so the token appears wherever this object is logged as a
	 * string.
	 */
	private String deviceToken;
	private String deviceDetails;
	private String deviceSystemVersion;
	private String deviceConnectionType;
	private String userGender;
	/**
	 * Starts false until set; this class only stores it and never acts on it.
	 */
	private boolean forceUserDataUpdate;
	private String userType;
	/**
	 * A plain long with no unit enforced here; toString prints the raw number.
	 */
	private long appStartTime;

	/**
	 * Element type comes from the Tracking class; the setter keeps the caller's list instance, so
	 * later changes to that list show up here.
	 */
	private List<Tracking.View> trackedViews;

	/**
	 * Averages are stored, not computed; the caller must pass an already aggregated value.
	 */
	private long averageImageFetchedTimeMs;
	private long totalImagesBytesFetchFromCache;
	private long totalImagesBytesFetchFromNet;

	/**
	 * Like the image figures, these JSON values are set by the caller and never derived from other
	 * fields.
	 */
	private long averageJsonRequestTimeMs;
	private long totalJsonDataBytesFetchFromCache;
	private long totalJsonDataBytesFetchFromNet;

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public int getNotificationVersion() {
		return notificationVersion;
	}

	public void setNotificationVersion(int notificationVersion) {
		this.notificationVersion = notificationVersion;
	}

	public int getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(int apiVersion) {
		this.apiVersion = apiVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getDeviceDetails() {
		return deviceDetails;
	}

	public void setDeviceDetails(String deviceDetails) {
		this.deviceDetails = deviceDetails;
	}

	public String getDeviceSystemVersion() {
		return deviceSystemVersion;
	}

	public void setDeviceSystemVersion(String deviceSystemVersion) {
		this.deviceSystemVersion = deviceSystemVersion;
	}

	public String getDeviceConnectionType() {
		return deviceConnectionType;
	}

	public void setDeviceConnectionType(String deviceConnectionType) {
		this.deviceConnectionType = deviceConnectionType;
	}

	public String getUserGender() {
		return userGender;
	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}

	public boolean isForceUserDataUpdate() {
		return forceUserDataUpdate;
	}

	public void setForceUserDataUpdate(boolean forceUserDataUpdate) {
		this.forceUserDataUpdate = forceUserDataUpdate;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public long getAppStartTime() {
		return appStartTime;
	}

	public void setAppStartTime(long appStartTime) {
		this.appStartTime = appStartTime;
	}

	public List<Tracking.View> getTrackedViews() {
		return trackedViews;
	}

	public void setTrackedViews(List<Tracking.View> trackedViews) {
		// Accepts null, which toString then prints as the text null.
		this.trackedViews = trackedViews;
	}

	public long getAverageImageFetchedTimeMs() {
		return averageImageFetchedTimeMs;
	}

	public void setAverageImageFetchedTimeMs(long averageImageFetchedTimeMs) {
		this.averageImageFetchedTimeMs = averageImageFetchedTimeMs;
	}

	public long getTotalImagesBytesFetchFromCache() {
		return totalImagesBytesFetchFromCache;
	}

	public void setTotalImagesBytesFetchFromCache(long totalImagesBytesFetchFromCache) {
		this.totalImagesBytesFetchFromCache = totalImagesBytesFetchFromCache;
	}

	public long getTotalImagesBytesFetchFromNet() {
		return totalImagesBytesFetchFromNet;
	}

	public void setTotalImagesBytesFetchFromNet(long totalImagesBytesFetchFromNet) {
		this.totalImagesBytesFetchFromNet = totalImagesBytesFetchFromNet;
	}

	public long getAverageJsonRequestTimeMs() {
		return averageJsonRequestTimeMs;
	}

	public void setAverageJsonRequestTimeMs(long averageJsonRequestTimeMs) {
		this.averageJsonRequestTimeMs = averageJsonRequestTimeMs;
	}

	public long getTotalJsonDataBytesFetchFromCache() {
		return totalJsonDataBytesFetchFromCache;
	}

	public void setTotalJsonDataBytesFetchFromCache(long totalJsonDataBytesFetchFromCache) {
		this.totalJsonDataBytesFetchFromCache = totalJsonDataBytesFetchFromCache;
	}

	public long getTotalJsonDataBytesFetchFromNet() {
		return totalJsonDataBytesFetchFromNet;
	}

	public void setTotalJsonDataBytesFetchFromNet(long totalJsonDataBytesFetchFromNet) {
		this.totalJsonDataBytesFetchFromNet = totalJsonDataBytesFetchFromNet;
	}

	@Override
	public String toString() {
		// Lists every field, including deviceToken, and prints trackedViews through the list's own
		// toString.
		return "DeviceStats [serverUrl=" + serverUrl + ", notificationVersion=" + notificationVersion
				+ ", apiVersion=" + apiVersion + ", appVersion=" + appVersion + ", appType="
				+ appType + ", deviceType=" + deviceType + ", deviceToken=" + deviceToken
				+ ", deviceDetails=" + deviceDetails + ", deviceSystemVersion=" + deviceSystemVersion
				+ ", deviceConnectionType=" + deviceConnectionType + ", userGender=" + userGender 
				+ ", forceUserDataUpdate=" + forceUserDataUpdate
				+ ", userType=" + userType + ", appStartTime=" + appStartTime + ", trackedViews=" + trackedViews
				+ ", averageImageFetchedTimeMs=" + averageImageFetchedTimeMs
				+ ", totalImagesBytesFetchFromCache=" + totalImagesBytesFetchFromCache
				+ ", totalImagesBytesFetchFromNet=" + totalImagesBytesFetchFromNet
				+ ", averageJsonRequestTimeMs=" + averageJsonRequestTimeMs
				+ ", totalJsonDataBytesFetchFromCache=" + totalJsonDataBytesFetchFromCache
				+ ", totalJsonDataBytesFetchFromNet=" + totalJsonDataBytesFetchFromNet + "]";
	}
}
