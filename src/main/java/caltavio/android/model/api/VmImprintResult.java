/*
 * Carries the imprint content array of a response, filled by Gson from the JSON key "result", and
 * renders it as text through toString.
 */
package caltavio.android.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import caltavio.android.model.ImprintContent;

public class VmImprintResult extends VmBaseResult {

	@SerializedName("result")
	private ImprintContent[] result;

	// GETTERS / SETTERS -----------------------------------------------------------------------------------------------

	public ImprintContent[] getResult() {
		return result;
	}

	public void setResult(ImprintContent[] result) {
		this.result = result;
	}

	// UTILITY METHODS -------------------------------------------------------------------------------------------------

	@Override
	public String toString() {
		// A null array prints as "null", so a result without content can be printed without
		// throwing.
		return "VmImprintResult [result=" + Arrays.toString(result) + "]";
	}
}
