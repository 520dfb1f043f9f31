/*
 * Sends API calls and image downloads over OkHttp and wraps each outcome in a Response. One client
 * is built with the image-cache timeouts and used as-is by loadImage. request clones that client
 * with HTTP_REQUEST_TIMEOUT_MS and sends the JSON either in the URL (as base64) or as a POST body,
 * always with user-agent, content-type and cookie headers. After a successful API call it stores
 * the returned cookies, then checks whether the tracking cookie changed to mark a new session.
 */
package caltavio.android.services.net;

import android.content.Context;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import caltavio.android.util.Base64;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.StringUtils;

class OkHttpImpl extends HttpDownloader {
	private final Context context;
	private final OkHttpClient client;
	private final String userAgent;

	OkHttpImpl(Context context) {
		// Holding the application context rather than the caller's keeps a short-lived context,
		// such as an activity, from being retained by this long-lived object.
		this.context = context.getApplicationContext();
		this.client = new OkHttpClient();
		// These timeouts suit image loads; request() overrides them only on a clone, so loadImage
		// keeps these values.
		client.setConnectTimeout(HTTP_REQUEST_TIMEOUT_MS_IMAGE_CACHE, TimeUnit.MILLISECONDS);
		client.setReadTimeout(HTTP_REQUEST_TIMEOUT_MS_IMAGE_CACHE, TimeUnit.MILLISECONDS);
		userAgent = System.getProperty("http.agent");
	}

	@Override
	public Response request(String url, String jsonBody) {
		long initTime = System.currentTimeMillis();
		// The JSON bytes use the platform default charset before encoding.
		String base64Content = Base64.encodeToString(jsonBody.getBytes(), false);
		Request request;
		// If the encoded body is shorter than MAX_BYTES_HTTP_GET, it travels in the URL as
		// url?call=<base64>; otherwise the raw JSON is posted.
		if (base64Content.length() < MAX_BYTES_HTTP_GET) {// url
			String queryUrl = StringBuilderPooled.obtein().append(url).append("?call=").append(base64Content).toStringAndRelease();
			request = new Request.Builder().url(queryUrl).addHeader(PROPERTY_USER_AGENT, userAgent)
					.addHeader(PROPERTY_CONTENT_TYPE, CONTENT_TYPE_JSON).addHeader(CookieService.COOKIE_PROPERTY, CookieService.getCookieHeaderValue())
					.build();
		} else {// POST
			request = new Request.Builder().url(url).addHeader(PROPERTY_USER_AGENT, userAgent)
					.addHeader(PROPERTY_CONTENT_TYPE, CONTENT_TYPE_JSON).addHeader(CookieService.COOKIE_PROPERTY, CookieService.getCookieHeaderValue())
					.post(RequestBody.create(MediaType.parse(CONTENT_TYPE_JSON), jsonBody))
					.build();
		}
		// Read before the call so it can be compared with the value after storeCookies.
		String oldVmTrackingCookie = CookieService.getVmTrackingCookieValue();
		// Cloning keeps the timeout change off the shared client that loadImage uses.
		OkHttpClient upTodateClient = client.clone();
		upTodateClient.setConnectTimeout(HTTP_REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		upTodateClient.setReadTimeout(HTTP_REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		// Stays 0 when an IOException occurs before any response is read.
		int http_status = 0;
		boolean isNewSession = false;
		byte[] responseBody = null;
		try {
			com.squareup.okhttp.Response okHttpResponse = upTodateClient.newCall(request).execute();
			http_status = okHttpResponse.code();
			if (okHttpResponse.isSuccessful()) {
				CookieService.storeCookies(context, okHttpResponse.headers().values(CookieService.COOKIE_HEADER_FIELD));
				responseBody = okHttpResponse.body().bytes();
				isNewSession = StringUtils.notEquals(oldVmTrackingCookie, CookieService.getVmTrackingCookieValue());
			} else {
				// Closing the unread body releases the connection.
				okHttpResponse.body().close();
			}
		} catch (IOException e) {}
		Response response;
		// A body exists only for a successful call; any other outcome, including an IOException,
		// returns just the status and elapsed time.
		if (responseBody != null) {
			response = new Response(responseBody, http_status, System.currentTimeMillis() - initTime, isNewSession);
		} else {
			response = new Response(http_status, System.currentTimeMillis() - initTime);
		}
		return response;
	}

	@Override
	public Response loadImage(String imageUrl) {
		long initTime = System.currentTimeMillis();
		byte[] imageData = null;
		int http_status = 404;
		Request request = new Request.Builder().url(imageUrl).build();
		try {
			// Uses the shared client with image timeouts and sends no user-agent, content-type or
			// cookie headers.
			com.squareup.okhttp.Response okHttpResponse = client.newCall(request).execute();
			if (okHttpResponse.isSuccessful()) {
				imageData = okHttpResponse.body().bytes();
			} else {
				http_status = okHttpResponse.code();
				okHttpResponse.body().close();
			}
		} catch (IOException e) {
			// Network failures are reported as status 400.
			http_status = 400;
		}
		long time = System.currentTimeMillis() - initTime;
		Response response;
		if (imageData != null) {
			// Any successful response is reported as 200, whatever its actual 2xx code.
			response = new Response(imageData, 200, time);
		} else {
			response = new Response(http_status, time);
		}
		return response;
	}
}
