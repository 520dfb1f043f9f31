/*
 * Builds one shared Gson instance when the class loads and hands it to the JSON reading and
 * writing code. Besides passing JsonElement values through unchanged and writing null fields, it
 * teaches Gson to turn a JSON object declared as VmObject into a concrete model by checking which
 * keys the object contains.
 */
package caltavio.android.services.request.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import caltavio.android.model.Item;
import caltavio.android.model.ShareableContent;
import caltavio.android.model.Shop;
import caltavio.android.model.Suggestion;
import caltavio.android.model.VmObject;

/**
 * This class is responsible for the creation and deserialization of the JSON.
 * 
 */
public class GsonFactory {

	/** The current instance. */
	private static Gson gson = null;

	static {
		// serializeNulls makes fields and map entries holding null appear as JSON null instead of
		// being dropped.
		gson = new GsonBuilder()
				.registerTypeAdapter(JsonElement.class, new JsonElementJsonDeserializer()) // Does nothing.
				.registerTypeAdapter(VmObject.class, new VmObjectJsonDeserializer())
				.serializeNulls()
				.create();
	}

	/**
	 * Gets the current instance.
	 * 
	 * @return the current instance.
	 */
	public static Gson getInstance() {
		return gson;
	}

	private static class VmObjectJsonDeserializer implements JsonDeserializer<VmObject> {

		@Override
		public VmObject deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
			VmObject dto = null;
			final JsonObject obj = json.getAsJsonObject();
			// Checks run in this order: an object with id and price becomes an Item even if it
			// also has a title; id with title but no price gives a Shop; title with tagSet and no
			// id gives a Suggestion; otherwise subject gives ShareableContent, and anything else
			// yields null. A key present with a JSON null value still counts, since get returns
			// null only for an absent key.
			if (obj.get("id") != null && obj.get("price") != null) {
				// For product data.
				dto = GsonFactory.getInstance().fromJson(json, Item.class);
			} else if (obj.get("id") != null && obj.get("title") != null) {
				// For shop data.
				dto = GsonFactory.getInstance().fromJson(json, Shop.class);
			} else if (obj.get("title") != null && obj.get("tagSet") != null) {
				// For suggested (base tags) searches.
				dto = GsonFactory.getInstance().fromJson(json, Suggestion.class);
			} else if (obj.get("subject") != null) {
				// For shareable data.
				dto = GsonFactory.getInstance().fromJson(json, ShareableContent.class);
			}
			return dto;
		}

	}

	private static class JsonElementJsonDeserializer implements JsonDeserializer<JsonElement> {

		@Override
		public JsonElement deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
			return json;
		}

	}

}
