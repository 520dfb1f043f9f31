/*
 * Turns JSON text from the server into result objects. parseResponse unpacks the batch envelope of
 * status and result array, hands each array element to the request handler at the same index, and
 * collects their results. The handlers in turn call the typed helpers here, which parse with the
 * shared Gson from GsonFactory and tag each result with its API method id. Malformed JSON shows up
 * as a null result with a logged warning rather than as an exception.
 */
package caltavio.android.services.request.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.Tag;
import caltavio.android.model.TrackingData;
import caltavio.android.model.VmDeviceDataResult;
import caltavio.android.model.VmObject;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmCategoryTreeResult;
import caltavio.android.model.api.VmFilterResult;
import caltavio.android.model.api.VmHomeResult;
import caltavio.android.model.api.VmImprintResult;
import caltavio.android.model.api.VmListResult;
import caltavio.android.model.api.VmResponse;
import caltavio.android.model.api.VmSingleResult;
import caltavio.android.model.api.VmTagSetFromUrlResult;
import caltavio.android.services.request.handler.ApiMethodHandler;
import caltavio.android.util.L;

/**
 * This class is responsible for parsing a JSON string to entities modeling similar objects.
 * 
 */
public class JsonParser {

	/**
	 * Returns null for null input or malformed JSON, logging the JsonSyntaxException as a warning;
	 * the two overloads below follow the same rule for a parsed tree and for a reader.
	 */
	public static <T> T parse(final String jsonData, final Class<T> entity) {
		T parsed = null;
		if (jsonData != null) {
			try {
				parsed = GsonFactory.getInstance().fromJson(jsonData, entity);
			} catch (final JsonSyntaxException exception) {
				L.w(exception.getMessage());
			}
		}
		return parsed;
	}

	public static <T> T parse(final JsonObject jsonData, final Class<T> entity) {
		T parsed = null;
		if (jsonData != null) {
			try {
				parsed = GsonFactory.getInstance().fromJson(jsonData, entity);
			} catch (final JsonSyntaxException exception) {
				L.w(exception.getMessage());
			}
		}
		return parsed;
	}

	private static <T> T parse(final BufferedReader bufferJsonData, final Class<T> entity) {
		T parsed = null;
		if (bufferJsonData != null) {
			try {
				parsed = GsonFactory.getInstance().fromJson(bufferJsonData, entity);
			} catch (final JsonSyntaxException exception) {
				L.w(exception.getMessage());
			}
		}
		return parsed;
	}

	/**
	 * The envelope must carry status exactly "ok", case included. requests must follow the order
	 * of the result array and be at least as long, since element i goes to requests.get(i).
	 */
	public static VmResponse parseResponse(final String element, final List<ApiMethodHandler> requests) {
		final JsonServerResponse serverResponse = JsonParser.parse(element, JsonServerResponse.class);
		final VmResponse out = new VmResponse();
		if (serverResponse != null && "ok".equals(serverResponse.status)) {
			out.setStatus(VmResponse.Status.STATUS_OK);
			if (serverResponse.data != null) {
				final com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
				// The result is reparsed from its text and must be a JSON array, since
				// getAsJsonArray fails on an object or a primitive.
				final JsonArray array = parser.parse(serverResponse.data.toString()).getAsJsonArray();
				final int length = array != null ? array.size() : 0;
				final List<VmBaseResult> parsedResults = new ArrayList<VmBaseResult>(length);
				for (int i = 0; i < length; i++) {
					final String json = array.get(i).toString();
					final VmBaseResult parsed = requests.get(i).parseResponse(json);
					// A handler that returns null is left out, so later results move down and the
					// output list can be shorter than the request list.
					if (parsed != null) {
						// Each result keeps the exact JSON text of its own array element.
						parsed.setRawSourceOfData(json);
						parsedResults.add(parsed);
					}
				}
				out.addAllData(parsedResults);
			}
		} else {
			out.setStatus(VmResponse.Status.STATUS_ERROR);
			// If the envelope itself failed to parse, the status is set to error with no message.
			// Example: a result holding the JSON string "Invalid key" prints with its quotes and
			// becomes the message Invalid key once the double quotes are removed.
			if (serverResponse != null) {
				out.setErrorMessage(String.valueOf(serverResponse.data).replaceAll("\"", ""));
			}
		}
		return out;
	}

	/**
	 * The reader and String variants give the same result; the method id is set only on success,
	 * so a null result passes straight through.
	 */
	public static VmCategoryTreeResult parseAsCategoryTree(final BufferedReader buffer) {
		final VmCategoryTreeResult treeResult = JsonParser.parse(buffer, VmCategoryTreeResult.class);
		if (treeResult != null) {
			treeResult.setMethod(API.GET_STRUCTURE);
		}
		return treeResult;
	}

	public static VmHomeResult parseAsHomeData(final String buffer) {
		final VmHomeResult treeResult = JsonParser.parse(buffer, VmHomeResult.class);
		if (treeResult != null) {
			treeResult.setMethod(API.GET_HOME_CONTENT);
		}
		return treeResult;
	}

	public static VmCategoryTreeResult parseAsCategoryTree(final String element) {
		final VmCategoryTreeResult treeResult = JsonParser.parse(element, VmCategoryTreeResult.class);
		if (treeResult != null) {
			treeResult.setMethod(API.GET_STRUCTURE);
		}
		return treeResult;
	}

	public static VmImprintResult parseAsImprint(final String element) {
		final VmImprintResult imprintResult = JsonParser.parse(element, VmImprintResult.class);
		if (imprintResult != null) {
			imprintResult.setMethod(API.GET_IMPRINT);
		}
		return imprintResult;
	}

	/**
	 * Unlike the other helpers, this always returns an object; when parsing fails, it carries no
	 * device data and no method id.
	 */
	public static VmDeviceDataResult parseAsDeviceData(final String element) {
		final Map<String, Object> deviceData = JsonParser.parse(element, Map.class);
		final VmDeviceDataResult deviceDataResult = new VmDeviceDataResult();
		if (deviceData != null) {
			deviceDataResult.setDeviceData(deviceData);
			deviceDataResult.setMethod(API.DEVICE_DATA);
		}
		return deviceDataResult;
	}

	public static VmTagSetFromUrlResult parseAsUrlToTagIDs(final String element) {
		final VmTagSetFromUrlResult tagSetFromUrlResult = JsonParser.parse(element, VmTagSetFromUrlResult.class);
		if (tagSetFromUrlResult != null) {
			tagSetFromUrlResult.setMethod(API.GET_URL_TO_TAGIDS);
		}
		return tagSetFromUrlResult;
	}

	public static VmImprintResult parseAsImprint(final BufferedReader buffer) {
		final VmImprintResult imprintResult = JsonParser.parse(buffer, VmImprintResult.class);
		if (imprintResult != null) {
			imprintResult.setMethod(API.GET_IMPRINT);
		}
		return imprintResult;
	}

	/**
	 * Returns null only when the list envelope itself fails to parse; otherwise the summary fields
	 * are copied and each pagedResult element is parsed on its own as clazz.
	 */
	public static <T extends VmObject> VmListResult<T> parseAsJsonListResponse(final String element, final int method, final Class<T> clazz) {
		final JsonListResponse listResponse = JsonParser.parse(element, JsonListResponse.class);
		VmListResult<T> out = null;
		if (listResponse != null) {
			out = new VmListResult<T>();
			out.setMethod(method);
			out.setTotalItemsCount(listResponse.totalCount);
			out.setTotalShopsCount(listResponse.totalShopsCount);
			out.setFilterData(listResponse.filterData);
			out.setTitle(listResponse.title);
			out.setNotFoundItemIds(listResponse.notFoundItemIds);
			out.setDirectClickout(listResponse.directClickout);
			out.setValidatedQuery(listResponse.query);
			out.setValidatedBaseTagSet(listResponse.baseTagSet);
			out.setTrackingData(listResponse.trackingData);
			// A missing pagedResult gives an empty list, not null.
			final int length = listResponse.pagedResult != null ? listResponse.pagedResult.size() : 0;
			final List<T> itemsDownloaded = new ArrayList<T>(length);
			for (int i = 0; i < length; i++) {
				// Each element goes back to text and through parse, so one malformed element adds
				// a null entry instead of failing the whole list.
				itemsDownloaded.add(JsonParser.parse(listResponse.pagedResult.get(i).toString(), clazz));
			}
			out.setItemsDownloaded(itemsDownloaded);
		}
		return out;
	}

	/**
	 * Parses the whole reply as one object; the result is null when the text is null or malformed.
	 */
	public static <T extends VmObject> VmSingleResult<T> parseAsJsonSingleResponse(final String element, final int method, final Class<T> clazz) {
		VmSingleResult<T> out = null;
		final T object = JsonParser.parse(element, clazz);
		if (object != null) {
			out = new VmSingleResult<T>();
			out.setObjectDownloaded(object);
			out.setMethod(method);
		}
		return out;
	}

	/**
	 * result stays a raw tree, so each request handler can later parse its own element in its own
	 * way.
	 */
	static class JsonServerResponse {

		@SerializedName("result")
		public JsonElement data;
		@SerializedName("status")
		public String status;

	}

	/**
	 * Keys absent from the reply leave the ints at 0, the boolean false and the object fields
	 * null, and these defaults are copied into the result unchanged.
	 */
	static class JsonListResponse {

		@SerializedName("totalCount")
		private int totalCount;
		@SerializedName("totalShopsCount")
		private int totalShopsCount;
		@SerializedName("homeWidgets")
		private VmHomeResult homeWidgets;
		@SerializedName("filterData")
		private VmFilterResult filterData;
		@SerializedName("title")
		private String title;
		@SerializedName("notFoundItemIds")
		private int[] notFoundItemIds;
		@SerializedName("directClickout")
		private boolean directClickout;
		@SerializedName("query")
		private String query;
		@SerializedName("baseTagSet")
		private Tag[] baseTagSet;
		@SerializedName("trackingData")
		private TrackingData trackingData;
		@SerializedName("pagedResult")
		private JsonArray pagedResult;

	}

}
