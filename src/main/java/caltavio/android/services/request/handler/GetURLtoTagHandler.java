/*
 * Describes a request that asks the server for the tag set matching one URL. The URL is the only
 * call parameter, and together with the method name it also forms the key; the reply becomes a
 * tag-set result. State travels between processes as a Parcelable, with superclass fields first
 * and the URL after. Caching is never skipped, and a live call is forced only through the
 * inherited forcelive flag.
 */
package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.request.json.JsonParser;
import caltavio.android.util.StringBuilderPooled;

public class GetURLtoTagHandler extends ApiMethodHandler {

	private String url;

	public static final Parcelable.Creator<GetURLtoTagHandler> CREATOR = new Parcelable.Creator<GetURLtoTagHandler>() {

		@Override
		public GetURLtoTagHandler createFromParcel(final Parcel source) {
			return new GetURLtoTagHandler(source);
		}

		@Override
		public GetURLtoTagHandler[] newArray(final int size) {
			return new GetURLtoTagHandler[size];
		}

	};

	public GetURLtoTagHandler() {
		// Nothing.
	}

	public GetURLtoTagHandler(final String url) {
		this.url = url;
	}

	public GetURLtoTagHandler(final Parcel src) {
		this.readFromParcel(src);
	}

	@Override
	public String getApiMethodName() {
		return "getTagSetFromUrl";
	}

	@Override
	public final int getApiMethodId() {
		return API.GET_URL_TO_TAGIDS;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// readFromParcel reads in this same order, superclass state and then the URL, so both
		// sides must change together.
		super.writeToParcel(dest, flags);
		dest.writeString(this.url);
	}

	@Override
	protected void readFromParcel(final Parcel in) {
		super.readFromParcel(in);
		this.url = in.readString();
	}

	@Override
	public String getSecurityKey() {
		// The key is the method name, SEPARATOR and the URL, so every request for the same URL
		// shares one key.
		return StringBuilderPooled.obtein()
				.append(this.getApiMethodName())
				.append(SEPARATOR).append(this.url)
				.toStringAndRelease();
	}

	@Override
	public Map<String, Object> getCallParameters() {
		final Map<String, Object> out = new ArrayMap<String, Object>();
		out.put("url", this.url);
		return out;
	}

	@Override
	public VmBaseResult parseResponse(final String element) {
		// Null when the reply can't be parsed; otherwise the result carries GET_URL_TO_TAGIDS as
		// its method.
		return JsonParser.parseAsUrlToTagIDs(element);
	}

	@Override
	public boolean forceLive() {
		return this.forcelive;
	}

	@Override
	public boolean skipCache() {
		return false;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		// Unlike the suggestions handler, this also prints the inherited lifetime.
		builder.append("GetURLtoTagHandler").append("[url='").append(this.url)
				.append("', lifetime=").append(this.lifetime)
				.append(", forceLive()=").append(this.forceLive())
				.append(", skipCache()=").append(this.skipCache()).append("]");
		return builder.toString();
	}

}
