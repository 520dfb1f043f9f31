/*
 * Implements HttpDownloader on HttpURLConnection. request Base64-encodes the JSON body and sends
 * it as a GET parameter when the encoding is short enough, otherwise it POSTs the raw body. It
 * attaches cookies from CookieService, stores response cookies on a 200, flags a new session when
 * the vmTracking cookie changed, and decompresses gzip or deflate bodies. loadImage fetches raw
 * bytes with the shorter image timeouts. Both measure time from start to finish, and failures
 * after a connection opens become responses that carry a status but no data.
 */
package caltavio.android.services.net;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import caltavio.android.util.Base64;
import caltavio.android.util.IOUtils;
import caltavio.android.util.L;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

class HttpUrlConnImpl extends HttpDownloader {

    private final Context context;

    HttpUrlConnImpl(final Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Response request(String url, final String jsonBody) {
        final long initTime = System.currentTimeMillis();
        final String base64Content = Base64.encodeToString(jsonBody.getBytes(), false);
        Response response = null;
        final int httpMethod;
        // Example: a 1,499-character encoding goes as GET with ?call=<encoding> appended to the
        // URL, while 1,500 characters or more go as a POST of the unencoded JSON.
        if (base64Content.length() < MAX_BYTES_HTTP_GET) {
            httpMethod = HTTP_GET;
            url = StringBuilderPooled.obtein().append(url).append("?call=").append(base64Content).toStringAndRelease();
        } else {
            httpMethod = HTTP_POST;
        }

        final HttpURLConnection sourceConnection = openConnection(url);

        // When the URL cannot be opened, this returns null rather than a Response, so callers must
        // check for null.
        if (sourceConnection == null) {
            return response;
        } else {
            try {
                if (httpMethod == HTTP_POST) {
                    sourceConnection.setRequestMethod(POST);
                    sourceConnection.setDoOutput(true);
                } else {
                    sourceConnection.setRequestMethod(GET);
                }
            } catch (ProtocolException e) {
                // Ignore
            }

            sourceConnection.setRequestProperty(PROPERTY_ACCEPT_ENCODING, ACCEPT_ENCODING_COMPRESS);
            sourceConnection.setConnectTimeout(HTTP_REQUEST_TIMEOUT_MS);
            sourceConnection.setReadTimeout(HTTP_REQUEST_TIMEOUT_MS);
            sourceConnection.setUseCaches(false);
            sourceConnection.setDoInput(true);

            sourceConnection.setRequestProperty(PROPERTY_CONTENT_TYPE, CONTENT_TYPE_JSON);

            // Captured before sending so it can be compared with the value after the response; any
            // difference sets isNewSession.
            final String oldVmTrackingCookie = CookieService.getVmTrackingCookieValue();

            OutputStream out = null;
            try {
                // Request properties cannot be changed once connected, so cookies must be set
                // before connect.
                CookieService.setConnectionCookies(sourceConnection);
                sourceConnection.connect();

                if (httpMethod == HTTP_POST) {
                    out = new BufferedOutputStream(sourceConnection.getOutputStream());
                    out.write(jsonBody.getBytes());
                    out.flush();
                }
            } catch (IOException ex) {
                L.i(ex);
            } finally {
                IOUtils.closeQuietly(out);
            }

            InputStream inputStream = null;
            try {
                final int http_status = sourceConnection.getResponseCode();
                if (http_status == 200) {
                    // Cookies are stored only for 200 responses; Set-Cookie headers on any other
                    // status are ignored.
                    CookieService.storeConnectionCookies(context, sourceConnection);
                    final boolean isNewSession = StringUtils.notEquals(oldVmTrackingCookie,
                            CookieService.getVmTrackingCookieValue());

                    final String encoding = sourceConnection.getContentEncoding();
                    if (ENCODING_GZIP.equalsIgnoreCase(encoding)) {
                        inputStream = new GZIPInputStream(sourceConnection.getInputStream());
                    } else if (ENCODING_DEFLATE.equalsIgnoreCase(encoding)) {
                        // Inflater() expects deflate data wrapped in a zlib header.
                        inputStream = new InflaterInputStream(sourceConnection.getInputStream(), new Inflater());
                    } else {
                        inputStream = sourceConnection.getInputStream();
                    }
                    final InputStream flushed = new IOUtils.FlushedInputStream(inputStream);
                    response = new Response(
                            IOUtils.stream2Bytes(flushed, sourceConnection.getContentLength()),
                            http_status, System.currentTimeMillis() - initTime, isNewSession);
                } else {
                    // The error stream is opened only so the finally block can close it; its body
                    // is never read.
                    inputStream = sourceConnection.getErrorStream();
                    response = new Response(http_status, System.currentTimeMillis() - initTime);
                }
            } catch (IOException ex) {
                L.i(ex);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }

            // An IOException while reading leaves response null, which becomes a data-less 500
            // carrying the elapsed time.
            if (response == null) {
                response = new Response(500, System.currentTimeMillis() - initTime);
            }
        }
        return response;
    }

    @Override
    public Response loadImage(final String url) {
        Response response = null;

        final long initTime = System.currentTimeMillis();

        final HttpURLConnection conn = openConnection(url);

        if (conn == null) {
            // A URL that cannot be opened is reported as 400 without any network attempt.
            response = new Response(400, System.currentTimeMillis() - initTime);
        } else {
            conn.setConnectTimeout(HTTP_REQUEST_TIMEOUT_MS_IMAGE_CACHE);
            conn.setReadTimeout(HTTP_REQUEST_TIMEOUT_MS_IMAGE_CACHE);

            conn.setUseCaches(false);
            byte[] imageData = null;
            InputStream inputStream = null;
            // Starts at 500 so that an exception before getResponseCode returns still yields a
            // failure code.
            int http_status = 500;
            try {
                http_status = conn.getResponseCode();
                if (http_status == 200) {
                    inputStream = conn.getInputStream();
                    imageData = IOUtils.stream2Bytes(inputStream, conn.getContentLength());
                } else {
                    inputStream = conn.getErrorStream();
                }
            } catch (IOException | SecurityException | IllegalStateException e) {
                L.w(e.getMessage());
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
            final long time = (System.currentTimeMillis() - initTime);
            // A 200 whose read threw leaves imageData null, so it comes back as a status-only 200,
            // which isOk rejects.
            response = imageData != null ? new Response(imageData, 200, time) : new Response(http_status, time);
        }
        return response;
    }

    public HttpURLConnection openConnection(final String url) {
        // Below Froyo, keep-alive is turned off through the global http.keepAlive system property,
        // which affects every later connection in the process.
        if (!Utils.hasFroyo()) {
            System.setProperty("http.keepAlive", "false");
        }
        HttpURLConnection conn = null;
        try {
            URL uri = new URL(url);
            conn = (HttpURLConnection) uri.openConnection();
        } catch (IOException e) {
            L.i(e);
        }
        // Returns null when the URL is malformed or opening fails. MalformedURLException is an
        // IOException, so both cases land in the same catch.
        return conn;
    }
}
