package com.dalnotix.commons;

import common.Base64Codec;
import lib.common.util.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A {@code FileDownloadRequest} represents an HTTP GET request for a file body.
 *
 * Additionally, it supports:
 * <ul>
 *     <li> checking for an MD5 hash
 *     <li> appending to an existing file, if possible (Http 1.1 partial downloads)
 *     <li> progress listener
 * </ul>
 */
public class FileDownloadRequest extends HttpRequest
{
    public interface DownloadListener {
        void onHttpError(int httpStatusCode);
        void onSuccess();

        /**
         * The progress callback of a file download.
         *
         * @param bytesSoFar
         *          how many bytes have been downloaded so far
         * @param totalBytes
         *          the total expected bytes to download; knowing this will allow the client to
         *          display percentage completed.
         *          -1 if the server did not provide this information.
         */
        void onProgress(long bytesSoFar, long totalBytes);

        /**
         * Signals some kind of failure that is not represented by HTTP error code. For example, MD5 Hash validation failure.
         *
         * @param exception
         *         Any kind of exception that prevented the download from succeeding completely.
         */
        void onFailure(Exception exception);
    }


    public static class Md5HashVerificationException extends Exception
    {
        public Md5HashVerificationException(String expectedHash, String actualHash) {
            super("Bad MD5 hash, expected: " + expectedHash + ", but actually: " + actualHash);
        }
    }

    /**
     * Target file; with append on, existing bytes are kept and the download adds to them.
     */
    public final File file;
    public final DownloadListener listener;
    /**
     * Null means no digest is created and no hash check is made.
     */
    public final String expectedMd5;
    public MessageDigest md5Digest;

    /**
     * -1 means the server sent no Content-Length; listeners receive it as-is.
     */
    public long contentLength = -1;
    public long bytesDownloaded;

    public int readBufferSize = 256*1024;
    public int writeBufferSize = 256*1024;
    /**
     * Progress fires once more than this many bytes arrive after the last report. With 256 KiB
     * reads, every full read reports.
     */
    public int progressStep = 100*1024;
    /**
     * -1 leaves the connection's own timeout in place.
     */
    public int connectTimeout = -1;
    public int readTimeout = -1;
    public boolean append;

    public FileDownloadRequest(URL url, File file, DownloadListener listener) {
        this(url, file, null, listener);
    }

    public FileDownloadRequest(URL url, File file, String md5Hash, DownloadListener listener) {
        super(url);
        this.file = file;
        this.listener = listener;
        if (md5Hash == null) {
            expectedMd5 = null;
            return;
        }

        expectedMd5 = md5Hash;
        try {
            // The Java platform is required to provide MD5, so this failure is not expected at
            // runtime.
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Throw for fail-fast behavior.
            throw new AssertionError(e);
        }
    }

    public void setAppend(boolean append)
    {
        this.append = append;
    }

    @Override
    public void handleAbort() {
    }

    @Override
    public void handleErrorStream(int statusCode, InputStream errorStream) throws IOException {
        // Only the status code is passed on; the error body is not read.
        listener.onHttpError(statusCode);
    }

    @Override
    public void handleFailure(Exception ex) {
        listener.onFailure(ex);
    }

    @Override
    public boolean handleHeader(HttpURLConnection conn, int statusCode)
    {
        // Content-Length is taken only from success responses.
        if (isSuccessHttpStatusCode(statusCode, conn))
        {
            String contentLengthString = conn.getHeaderField("Content-Length");
            if (contentLengthString != null) {
                contentLength = Long.parseLong(contentLengthString);
            }
        }
        return true;
    }

    @Override
    public boolean handleInputStream(InputStream in) throws IOException {

        try {
            long bytesReportedProgress = 0; // Counter for reporting the progress
            bytesDownloaded = 0; // Notified to the caller.

            // Counts resumed bytes toward progress and turns the remaining length into the full
            // size. Example: 400 bytes on disk plus Content-Length 600 gives start 400, total
            // 1000.
            if (this.append && file.exists() && contentLength != -1) {
                bytesDownloaded = file.length();
                contentLength += bytesDownloaded;
            }

            // The second argument keeps existing bytes when appending and truncates the file
            // otherwise.
            final OutputStream out = new BufferedOutputStream(new FileOutputStream(file, this.append), writeBufferSize);
            try {
                final byte buffer[] = new byte[readBufferSize];

                while (true) {
                    int bytesRead = in.read(buffer);
                    if (bytesRead == -1)
                        break;
                    // The digest must see bytes in file order, which is why prepare hashes the
                    // existing file first.
                    if (md5Digest != null) {
                        md5Digest.update(buffer, 0, bytesRead);
                    }
                    out.write(buffer, 0, bytesRead);

                    bytesDownloaded += bytesRead;
                    if (bytesDownloaded - bytesReportedProgress > progressStep) {
                        listener.onProgress(bytesDownloaded, contentLength);
                        bytesReportedProgress = bytesDownloaded;
                    }

                    // Checked after each chunk, so up to one buffer is written after an abort.
                    if (aborted()) {
                        break;
                    }
                }
            } finally {
                // Closed before any result so buffered bytes reach the file even on abort or hash
                // failure.
                out.close();
            }

            // An abort returns false with neither onSuccess nor onFailure, and the partial file
            // stays on disk.
            if (aborted()) {
                return false;
            }

            // Final report for bytes that arrived after the last progress step.
            if (bytesReportedProgress != bytesDownloaded) {
                listener.onProgress(bytesDownloaded, contentLength);
            }

            if (md5Digest != null) {
                // The 16-byte digest is encoded with Base64Codec, so expectedMd5 must use that
                // same encoding, not hex.
                final String actualMd5 = Base64Codec.encode(md5Digest.digest());
                if (!expectedMd5.equals(actualMd5)) {
                    listener.onFailure(new Md5HashVerificationException(expectedMd5, actualMd5));
                    return false;
                }
            }
            listener.onSuccess();
            return true;

        } catch (IOException e) {
            // IOExceptions pass through unchanged; any other exception is wrapped as a
            // RuntimeException.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean handleOutputStream(OutputStream out) throws IOException {
        // GET sends no body, so this must not be called.
        throw new AssertionError("Should never reach here");
    }

    @Override
    public void prepare(HttpURLConnection conn) throws ProtocolException {
        // When resuming with a hash check, the digest is primed with the existing bytes; any resume
        // asks for the rest.
        if (file.exists() && append && md5Digest != null) {
            // Loop through the file contents so we get the hash ready
            try {
                final FileInputStream in = new FileInputStream(file);
                try {
                    final byte buffer[] = new byte[256*1024];
                    while (true) {
                        final int bytesRead = in.read(buffer);
                        if (bytesRead == -1) break;
                        md5Digest.update(buffer, 0, bytesRead);
                    }
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                throw new AssertionError("File should still exist at this point, but is gone: " + file);
            } catch (IOException e) {
                throw new AssertionError("Cannot read the file: " + file);
            }
        }
        if (file.exists() && append) {
            final long fileLength = file.length();
            // Open-ended range, e.g. "bytes=400-" for a 400-byte file, asks for everything after
            // the bytes already held.
            conn.setRequestProperty("Range", "bytes=" + fileLength + '-');
        }
        conn.setRequestMethod("GET");
        if (connectTimeout != -1) {
            conn.setConnectTimeout(connectTimeout);
        }
        if (readTimeout != -1) {
            conn.setReadTimeout(readTimeout);
        }
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

}
