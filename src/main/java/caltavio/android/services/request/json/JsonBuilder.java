package caltavio.android.services.request.json;

import java.util.Map;

/**
 * This class is responsible for building the JSON representation of any data.
 * 
 */
public class JsonBuilder {

	/**
	 * Default constructor.
	 */
	private JsonBuilder() {
		// Nothing.
	}

	/**
	 * Converts the given object to a JSON string.
	 * 
	 * @param object the given object.
	 * @return the JSON representation.
	 */
	public static String toJson(final Map<String, Object> object) {
		// Uses the shared Gson instance, so null values appear as JSON null.
		return GsonFactory.getInstance().toJson(object);
	}

	/**
	 * Converts the given object to a JSON string.
	 * 
	 * @param object the given object.
	 * @return the JSON representation.
	 */
	public static String toJson(final Object object, final Class<?> type) {
		// The type argument decides which fields are serialized, rather than the runtime class of
		// the object.
		return GsonFactory.getInstance().toJson(object, type);
	}

}
