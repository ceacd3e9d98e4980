/*
 * Downloads one cached resource over HTTP into a sibling ".part" file, and renames it onto the
 * target only after the whole body has arrived, so readers never see half a file. prepare() checks
 * the target directory on the caller's thread and returns a Callable for the Downloader. The
 * Callable runs download() on a worker thread and yields a Runnable that reports success, failure
 * or cancellation to the listener. The resource's released flag is checked before connecting and
 * after writing, so unwanted work is dropped. Its attempts counter feeds the failure callback and
 * is reset on success.
 */
package com.bribetra.sdk.resource.cache;

import android.graphics.BitmapFactory;

import com.bribetra.sdk.error.download.DownloadException;
import com.bribetra.sdk.model.resource.BitmapResourceRequest;
import com.bribetra.sdk.model.resource.CacheResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Downloads one resource's url into its file, then tells the listener how it went. The file
 * appears only once complete.
 */
final class DownloadTask {

    interface DownloadListener {

        void onTaskCancelled(DownloadTask task);

        void onTaskSucceeded(DownloadTask task);

        /**
         * attempts is the number of earlier failed attempts; serverReached tells a server error
         * from no connection; internal errors may be retried, others not.
         */
        void onTaskFailed(DownloadTask task, int attempts, boolean serverReached, boolean internal);
    }

    /**
     * Connect and read timeouts in milliseconds, 15 seconds each.
     */
    private static final int TIMEOUT = 15000;

    final CacheResource resource;
    /**
     * Must be set before the returned Runnable runs; every Runnable calls it without a null check.
     */
    DownloadListener listener = null;

    DownloadTask(CacheResource resource) {
        this.resource = resource;
    }

    /**
     * The download to submit to the Downloader. Throws when the cache directory cannot be made.
     */
    Callable<Runnable> prepare() throws DownloadException {
        final File target = this.resource.file;
        // Fails if no file is assigned, or if the parent directory neither exists nor can be
        // created.
        if (target == null || (!target.getParentFile().isDirectory() && !target.getParentFile().mkdirs())) {
            throw new DownloadException("No cache file for '" + this.resource.url + "'.", null);
        }
        return new Callable<Runnable>() {
            @Override
            public Runnable call() {
                return DownloadTask.this.download(target);
            }
        };
    }

    /**
     * Runs on the downloader's thread; returns the listener call to make. An invalid url fails
     * for good.
     */
    private Runnable download(File target) {
        if (this.resource.released.get()) {
            return this.cancelled();
        }
        HttpURLConnection connection = null;
        // The partial file sits beside the target; for example, ad.png is downloaded into
        // ad.png.part.
        File partial = new File(target.getPath() + ".part");
        try {
            // Stamped before connecting, so it records attempts that fail as well as ones that
            // succeed.
            this.resource.lastAttemptTime = System.currentTimeMillis();
            connection = (HttpURLConnection) new URL(this.resource.url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int status = connection.getResponseCode();
            if (status >= 400) {
                // A missing resource is not retried; a failing server is.
                return this.failed(true, status >= 500);
            }
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((count = input.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                }
            } finally {
                // Both streams are closed even when copying throws; that IOException then reaches
                // the catch below, which deletes the partial file.
                output.close();
                input.close();
            }
            // If the resource was released during the download, the finished bytes are discarded
            // instead of landing in the cache.
            if (this.resource.released.get()) {
                partial.delete();
                return this.cancelled();
            }
            if (!partial.renameTo(target)) {
                throw new IOException("Cannot write " + target);
            }
            if (this.resource instanceof BitmapResourceRequest) {
                // inJustDecodeBounds decodes only the header, filling outWidth and outHeight
                // without allocating pixels. A file that does not decode leaves them non-positive,
                // and the stored size stays unchanged.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(target.getAbsolutePath(), options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    ((BitmapResourceRequest) this.resource).width = options.outWidth;
                    ((BitmapResourceRequest) this.resource).height = options.outHeight;
                }
            }
            // Success clears the failure count, so the next failure reports 0 earlier attempts
            // again.
            this.resource.attempts = 0;
            return new Runnable() {
                @Override
                public void run() {
                    DownloadTask.this.listener.onTaskSucceeded(DownloadTask.this);
                }
            };
        } catch (MalformedURLException e) {
            // An unparseable URL is neither server-reached nor internal, so by the listener
            // contract it is not retried.
            return this.failed(false, false);
        } catch (IOException e) {
            // Network and file errors discard the partial file and count as internal, so they may
            // be retried.
            partial.delete();
            return this.failed(false, true);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Runnable failed(final boolean serverReached, final boolean internal) {
        // Post-increment: the listener gets the count before this failure. For example, the first
        // failure reports 0 and leaves attempts at 1.
        final int attempts = this.resource.attempts++;
        return new Runnable() {
            @Override
            public void run() {
                DownloadTask.this.listener.onTaskFailed(DownloadTask.this, attempts, serverReached, internal);
            }
        };
    }

    private Runnable cancelled() {
        return new Runnable() {
            @Override
            public void run() {
                DownloadTask.this.listener.onTaskCancelled(DownloadTask.this);
            }
        };
    }
}
