package caltavio.android.model.api;

import caltavio.android.model.VmObject;

/**
 * View model to abstract responses from single loading requests.
 * 
 * @param <T>
 *          the type of the loaded object.
 */
public class VmSingleResult<T extends VmObject> extends VmBaseResult {

	/**
	 * Null until setObjectDownloaded is called; toString prints "null" for it instead of throwing.
	 */
	private T objectDownloaded;

	// GETTERS / SETTERS -----------------------------------------------------------------------------------------------

	public T getObjectDownloaded() {
		return objectDownloaded;
	}

	/**
	 * No check on the value, so passing null clears the stored object.
	 */
	public void setObjectDownloaded(T objectDownloaded) {
		this.objectDownloaded = objectDownloaded;
	}

	// UTILITY METHODS -------------------------------------------------------------------------------------------------

	@Override
	public String toString() {
		return "VmSingleResult [objectDownloaded=" + objectDownloaded + "]";
	}
}
