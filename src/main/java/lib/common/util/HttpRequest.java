package lib.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * One HTTP exchange over {@link HttpURLConnection}, driven by hooks: prepare sets up the
 * connection, handleOutputStream writes the body (when prepare turned output on), handleHeader
 * sees the status, then a 2xx body goes to handleInputStream and any other to handleErrorStream.
 * An exception goes to handleFailure, an abort to handleAbort. call() returns true only when the
 * body was handled and the hook said so.
 */
public abstract class HttpRequest implements AbortableCallable<Boolean> {

    private static final int MAX_REDIRECTS = 5;

    private final URL mUrl;
    private volatile HttpURLConnection mConnection;
    private volatile boolean mAborted;

    public HttpRequest(URL url) {
        mUrl = url;
    }

    public abstract void prepare(HttpURLConnection connection) throws ProtocolException;

    public abstract boolean handleHeader(HttpURLConnection connection, int responseCode);

    public abstract boolean handleInputStream(InputStream inputStream) throws IOException;

    public abstract boolean handleOutputStream(OutputStream outputStream) throws IOException;

    public abstract void handleErrorStream(int statusCode, InputStream errorStream) throws IOException;

    public abstract void handleFailure(Exception e);

    public abstract void handleAbort();

    /**
     * Called when the server redirects to the other protocol (http and https), which
     * HttpURLConnection does not follow by itself. Return true to stop here (the subclass takes
     * the URL over), false to follow the redirect with this request.
     */
    public boolean shouldHandleCrossProtocolRedirect(URL url) {
        return false;
    }

    public static boolean isSuccessHttpStatusCode(int statusCode, HttpURLConnection connection) {
        return statusCode >= 200 && statusCode < 300;
    }

    public URL getUrl() {
        return mUrl;
    }

    public HttpURLConnection getHttpUrlConnection() {
        return mConnection;
    }

    @Override
    public void abort() {
        mAborted = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public boolean aborted() {
        return mAborted;
    }

    @Override
    public Boolean call() {
        URL url = mUrl;
        try {
            for (int redirects = 0; ; redirects++) {
                if (mAborted) {
                    handleAbort();
                    return false;
                }
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                mConnection = connection;
                prepare(connection);
                if (connection.getDoOutput()) {
                    OutputStream out = connection.getOutputStream();
                    try {
                        handleOutputStream(out);
                    } finally {
                        out.close();
                    }
                }
                int statusCode = connection.getResponseCode();
                if (mAborted) {
                    handleAbort();
                    return false;
                }
                if (!handleHeader(connection, statusCode)) {
                    return false;
                }
                String location = connection.getHeaderField("Location");
                if (statusCode >= 300 && statusCode < 400 && location != null && redirects < MAX_REDIRECTS) {
                    URL target = new URL(url, location);
                    connection.disconnect();
                    if (!target.getProtocol().equals(url.getProtocol()) && shouldHandleCrossProtocolRedirect(target)) {
                        return true;
                    }
                    url = target;
                    continue;
                }
                if (isSuccessHttpStatusCode(statusCode, connection)) {
                    InputStream in = connection.getInputStream();
                    try {
                        return handleInputStream(in);
                    } finally {
                        in.close();
                    }
                }
                InputStream errorStream = connection.getErrorStream();
                handleErrorStream(statusCode, errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
                return false;
            }
        } catch (Exception e) {
            if (mAborted) {
                handleAbort();
            } else {
                handleFailure(e);
            }
            return false;
        } finally {
            HttpURLConnection connection = mConnection;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
