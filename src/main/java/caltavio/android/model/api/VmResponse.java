package caltavio.android.model.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Result generated from a set (1 or more) of request endpoints.
 */
public class VmResponse {

	/**
	 * Available status for this request set
	 */
	public static class Status {
		/** No call done / Ws Agent not yet executed */
		public static final int STATUS_NONE = 0;
		/** OK. The request was done and a result was correctly loaded. */
		public static final int STATUS_OK = 1;
		/** KO. Some error happened. */
		public static final int STATUS_ERROR = 2;
	}

	private int status;
	private String errorMessage;
	/**
	 * Final and created in the constructor, so getData never returns null. The live list itself is
	 * returned, so callers can add to it or clear it.
	 */
	private final List<VmBaseResult> resultData;
	
	/** True if there is a new session started for analytics. */
	private boolean newAnalyticsSession;

	/**
	 * Main constructor
	 */
	public VmResponse() {
		resultData = new ArrayList<>();
		status = Status.STATUS_NONE;
	}

	// GETTERS / SETTERS -----------------------------------------------------------------------------------------------

	/**
	 * @param status
	 *            the resulting status
	 * @see #getStatus()
	 */
	public void setStatus(int status) {
		// Any int is accepted, but only STATUS_OK makes success return true.
		this.status = status;
	}

	/**
	 * @return the resulting status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Get the error message generated in case of error while getting the result data
	 * 
	 * @return the error message, if exists
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errorMessage
	 *            the error message to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the data
	 */
	public List<VmBaseResult> getData() {
		return resultData;
	}

	/**
	 * Shortcut method for {@link List#addAll(java.util.Collection)}.
	 * 
	 * @param data
	 */
	public void addAllData(List<VmBaseResult> data) {
		// A null list is ignored rather than throwing. Duplicates are kept, because addAll appends
		// every element.
		if (data != null) {
			resultData.addAll(data);
		}
	}

	/**
	 * Get the new started session analytics indicator.
	 * 
	 * @return <code>true</code> if a new session has started
	 */
	public boolean isNewAnalyticsSession() {
		return newAnalyticsSession;
	}

	/**
	 * Set the new started session analytics indicator.
	 * 
	 * @param newAnalyticsSession
	 */
	public void setNewAnalyticsSession(boolean newAnalyticsSession) {
		this.newAnalyticsSession = newAnalyticsSession;
	}

	/**
	 * Utility method for requesting handlers to find out whether the result was one of success.
	 * 
	 * @param result
	 *            the result of the request
	 * @return <code>true</code>if the result was one of success
	 */
	public static boolean success(VmResponse result) {
		// A null response counts as failure. So do STATUS_NONE, STATUS_ERROR and any other value.
		return result != null && result.getStatus() == VmResponse.Status.STATUS_OK;
	}

	// UTILITY METHODS -------------------------------------------------------------------------------------------------
	@Override
	public String toString() {
		// Prints under the label VmAsyncResult and leaves out newAnalyticsSession.
		return "VmAsyncResult [status=" + status + ", errorMessage=" + errorMessage + ", resultData="
				+ Arrays.toString(resultData.toArray()) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
