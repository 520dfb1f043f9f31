package caltavio.android.model.api;

import caltavio.android.constants.API;

/**
 * Base class for the results received from web API
 */
public abstract class VmBaseResult {

	/**
	 * Request method type. 0 is set by default and a value should be set before.
	 */
	protected int method = API.NONE;

	/**
	 * The content of the raw response that is used to parse this entity (if any).
	 */
	private String rawSourceOfData;

	/**
	 * Returns 0 until setMethod is called; this class never assigns any other value.
	 */
	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	/**
	 * Get the content of the raw response that is used to parse this entity (if any).
	 * 
	 * @return the content of the raw response or <code>null</code>
	 */
	public String getRawSourceOfData() {
		return rawSourceOfData;
	}

	/**
	 * Set the content of the raw response that is used to parse this entity.
	 * 
	 * @see #getRawSourceOfData()
	 * @param rawSourceOfData
	 *            the content of the raw response
	 */
	public void setRawSourceOfData(String rawSourceOfData) {
		// Stored as given. Null is allowed and is also what the getter returns before any call.
		this.rawSourceOfData = rawSourceOfData;
	}
}
