package caltavio.android.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * The tag set that a web URL resolves to, read from the response's "result" array.
 */
public class VmTagSetFromUrlResult extends VmBaseResult {

	@SerializedName("result")
	private int[] result;

	public int[] getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "VmTagSetFromUrlResult [result=" + Arrays.toString(result) + "]";
	}
}
