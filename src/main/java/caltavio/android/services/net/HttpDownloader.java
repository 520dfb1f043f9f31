/*
 * Defines the download contract used by the net layer: request sends a JSON body and loadImage
 * fetches bytes, and both return a Response. It also holds factories for the two implementations
 * plus the shared header names, timeouts and method codes they use. Response carries the body
 * bytes, the HTTP status, the elapsed milliseconds and whether the session changed; only a 200
 * with a non-empty body counts as ok.
 */
package caltavio.android.services.net;

import android.content.Context;

public abstract class HttpDownloader {
    /**
     * Timeouts are in milliseconds: 40,000 for API requests and 10,000 for image loads.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 40 * 1000;

    public static final int HTTP_REQUEST_TIMEOUT_MS_IMAGE_CACHE = 10 * 1000;

    public static final String ACCEPT_ENCODING_COMPRESS = "gzip, deflate";

    public static final String PROPERTY_ACCEPT_ENCODING = "Accept-Encoding";

    public static final String ENCODING_GZIP = "gzip";

    public static final String ENCODING_DEFLATE = "deflate";

    public static final String PROPERTY_CONTENT_TYPE = "Content-Type";

    public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    public static final String PROPERTY_USER_AGENT = "User-Agent";

    public static final String CONNECTION_CLOSE = "close";

    public static final String POST = "POST";

    public static final String GET = "GET";

    /**
     * Internal method codes, compared with == by implementations. The GET and POST strings above
     * are what get passed to setRequestMethod.
     */
    public static final int HTTP_GET = 0;

    public static final int HTTP_POST = 1;

    // Max size of GET request encoded in base64, the rest should go as POST
    static final int MAX_BYTES_HTTP_GET = 1500;

    /**
     * Each call builds a new downloader; no instance is cached.
     */
    public static HttpDownloader createOkHttp(final Context context) {
        return new OkHttpImpl(context);
    }

    public static HttpDownloader createHttpURLConnection(final Context context) {
        return new HttpUrlConnImpl(context);
    }

    public abstract Response request(String url, String jsonBody);

    public abstract Response loadImage(String url);

    /**
     * All fields are final. data is null only when built by the (httpCode, timeloadMs)
     * constructor, because the other two reject null with IllegalArgumentException.
     */
    public static class Response {
        final byte[] data;
        final int httpCode;
        final long timeLoadMs;
        final boolean isNewSession;

        public Response(final byte[] data, final int httpCode, final long timeloadMs) {
            if (data == null) {
                throw new IllegalArgumentException("Data cannot be null.");
            }
            this.data = data;
            this.httpCode = httpCode;
            this.timeLoadMs = timeloadMs;
            isNewSession = false;
        }

        public Response(final byte[] data, final int httpCode, final long timeloadMs, final boolean newSession) {
            if (data == null) {
                throw new IllegalArgumentException("Data cannot be null.");
            }
            this.data = data;
            this.httpCode = httpCode;
            this.timeLoadMs = timeloadMs;
            isNewSession = newSession;
        }

        public Response(final int httpCode, final long timeloadMs) {
            data = null; // No data in this constructor
            this.httpCode = httpCode;
            this.timeLoadMs = timeloadMs;
            isNewSession = false;
        }

        /**
         * For example, a 200 with an empty array is not ok, and neither is a 204 nor any response
         * without data.
         */
        public boolean isOk() {
            return httpCode == 200 && data != null && data.length > 0;
        }

        public byte[] getData() {
            return data;
        }

        /**
         * Returns 0 rather than failing when the status-only constructor left data null.
         */
        public long getDataLength() {
            return (data != null) ? data.length : 0;
        }

        public int getHttpCode() {
            return httpCode;
        }

        public long getTimeLoadMs() {
            return timeLoadMs;
        }

        public boolean isNewSession() {
            return isNewSession;
        }

        @Override
        public String toString() {
            return "Response [isNewSession=" + isNewSession + ", httpCode=" + httpCode + ", timeLoadMs="
                    + timeLoadMs + "]";
        }

    }
}
