/*
 * Describes one paged request for search suggestions: it holds an offset, a page size and a query
 * text, turns them into call parameters and a key, and parses the reply into a list of Suggestion
 * objects. It travels between processes as a Parcelable, with superclass state written before its
 * own fields. The offset also steers caching, through forceLive and skipCache.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.Suggestion;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.request.json.JsonParser;
import caltavio.android.util.StringBuilderPooled;

public class GetSuggestionsByQueryHandler extends ApiMethodHandler {

	private int offset;
	private int pageSize;
	private String query;

	public static final Parcelable.Creator<GetSuggestionsByQueryHandler> CREATOR = new Parcelable.Creator<GetSuggestionsByQueryHandler>() {

		public GetSuggestionsByQueryHandler createFromParcel(final Parcel source) {
			return new GetSuggestionsByQueryHandler(source);
		}

		public GetSuggestionsByQueryHandler[] newArray(final int size) {
			return new GetSuggestionsByQueryHandler[size];
		}

	};

	public GetSuggestionsByQueryHandler() {
		// Nothing.
	}

	public GetSuggestionsByQueryHandler(final int offset, final int pageSize, final String query) {
		this.offset = offset;
		this.pageSize = pageSize;
		this.query = query;
	}

	/**
	 * Fields come back in the order writeToParcel wrote them, so the Parcel must come from that
	 * method.
	 */
	public GetSuggestionsByQueryHandler(final Parcel src) {
		this.readFromParcel(src);
	}

	@Override
	public String getApiMethodName() {
		return "getSuggestionsByQuery";
	}

	@Override
	public int getApiMethodId() {
		return API.GET_SUGGESTIONS_BY_QUERY;
	}

	public int getOffset() {
		return this.offset;
	}

	public void setOffset(final int offset) {
		this.offset = offset;
	}

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return this.pageSize;
	}

	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(final int pageSize) {
		this.pageSize = pageSize;
	}

	public String getQuery() {
		return this.query;
	}

	public void setQuery(final String query) {
		this.query = query;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// readFromParcel reads superclass state, offset, pageSize and query in exactly this order;
		// changing one side alone misreads every later value.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.offset);
		dest.writeInt(this.pageSize);
		dest.writeString(this.query);
	}

	@Override
	protected void readFromParcel(final Parcel in) {
		super.readFromParcel(in);
		this.offset = in.readInt();
		this.pageSize = in.readInt();
		this.query = in.readString();
	}

	/**
	 * Pages of the same query share one key, e.g. offset 0 and offset 20 with equal query text.
	 */
	@Override
	public String getSecurityKey() {
		// for the getSuggestions all query parameters must be present except the offset and pageSize.
		return StringBuilderPooled.obtein()
				.append(this.getApiMethodName())
				.append(SEPARATOR).append(this.query)
				.toStringAndRelease();
	}

	@Override
	public Map<String, Object> getCallParameters() {
		final Map<String, Object> out = new ArrayMap<String, Object>();
		// offset and pageSize are boxed to Integer; a null query is still put, with a null value.
		out.put("offset", this.offset);
		out.put("pageSize", this.pageSize);
		out.put("query", this.query);
		return out;
	}

	@Override
	public VmBaseResult parseResponse(final String element) {
		// Null when the reply can't be parsed, otherwise a list result tagged with this handler's
		// method id.
		return JsonParser.parseAsJsonListResponse(element, this.getApiMethodId(), Suggestion.class);
	}

	/**
	 * Example: offset 20 gives true whatever forcelive holds; offset 0 falls back to the inherited
	 * forcelive flag.
	 */
	@Override
	public boolean forceLive() {
		return this.offset != 0 || this.forcelive;
	}

	/**
	 * Only a positive offset skips the cache; a negative one keeps the cache but still makes
	 * forceLive return true.
	 */
	@Override
	public boolean skipCache() {
		return this.offset > 0;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("GetSuggestionsByQueryHandler [offset=").append(this.offset)
				.append(", pageSize=").append(this.pageSize)
				.append(", query=").append(this.query)
				.append(", forceLive()=").append(this.forceLive())
				.append(", skipCache()=").append(this.skipCache()).append("]");
		return builder.toString();
	}

}
