package caltavio.android.services.request.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.api.VmBaseResult;

/**
 * This class represent the crash report.
 */
public class ReportCrashHandler extends ApiMethodHandler {

	/** The stackTrace. */
	private String stackTrace;
	/** The title. */
	private String title;

	/** The detail. */
	private String detail;

	/**
	 * There is no field constructor. Fields are filled through the setters, or from a Parcel.
	 */
	public static final Parcelable.Creator<ReportCrashHandler> CREATOR = new Parcelable.Creator<ReportCrashHandler>() {

		@Override
		public ReportCrashHandler createFromParcel(final Parcel source) {
			return new ReportCrashHandler(source);
		}

		@Override
		public ReportCrashHandler[] newArray(final int size) {
			return new ReportCrashHandler[size];
		}
	};

	/**
	 * Default constructor.
	 */
	public ReportCrashHandler() {
		// Nothing.
	}

	public ReportCrashHandler(final Parcel src) {
		this.readFromParcel(src);
	}

	@Override
	public String getApiMethodName() {
		return "reportCrash";
	}

	@Override
	public final int getApiMethodId() {
		return API.CRASH_REPORT;
	}

	/**
	 * Gets the stack trace.
	 * 
	 * @return the stack trace
	 */
	public String getStackTrace() {
		return this.stackTrace;
	}

	/**
	 * Sets the stack trace.
	 * 
	 * @param stackTrace
	 *            the new stack trace
	 */
	public void setStackTrace(final String stackTrace) {
		this.stackTrace = stackTrace;
	}

	/**
	 * Gets the title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the new title
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Gets the detail.
	 * 
	 * @return the detail
	 */
	public String getDetail() {
		return this.detail;
	}

	/**
	 * Sets the detail.
	 * 
	 * @param detail
	 *            the new detail
	 */
	public void setDetail(final String detail) {
		this.detail = detail;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		// The order stackTrace, title, detail must match readFromParcel.
		dest.writeString(this.stackTrace);
		dest.writeString(this.title);
		dest.writeString(this.detail);
	}

	@Override
	protected void readFromParcel(final Parcel in) {
		super.readFromParcel(in);
		this.stackTrace = in.readString();
		this.title = in.readString();
		this.detail = in.readString();
	}

	@Override
	public String getSecurityKey() {
		// No field is part of the key, so every crash report shares the same key.
		return this.getApiMethodName();
	}

	@Override
	public Map<String, Object> getCallParameters() {
		final Map<String, Object> out = new ArrayMap<String, Object>();
		// The stack trace is sent under the parameter name "report", not "stackTrace".
		out.put("report", this.stackTrace);
		out.put("detail", this.detail);
		out.put("title", this.title);
		return out;
	}

	@Override
	public VmBaseResult parseResponse(final String element) {
		// Returns no result. JsonParser.parseResponse skips null results, so a report never adds
		// an entry to the response data.
		return null;
	}

	@Override
	public boolean forceLive() {
		// A crash report is always sent live and never served from the cache.
		return true;
	}

	@Override
	public boolean skipCache() {
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ReportCrashHandler [stackTrace=").append(this.stackTrace)
				.append(", title=").append(this.title)
				.append(", detail=").append(this.detail).append("]");
		return builder.toString();
	}

}
