/*
 * Describes one downloadable file in the disk cache: its key, state listeners, retry bookkeeping
 * and validity limits. The key is a SHA-1 hex of the url, which makes it usable as a file name and
 * is the only thing equals() and hashCode() compare, so two requests for one url are treated as
 * the same resource. isValid() decides whether the cached file may be reused, and invalidate()
 * forces a fresh download.
 */
package com.bribetra.sdk.model.resource;

import java.io.File;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A file downloaded from url into the disk cache. Resources are equal when their keys, derived from
 * the url, are equal.
 */
public class CacheResource {

    /**
     * Download outcome, heard by the cache.
     */
    public interface ResourceStateListener {

        void onDownloaded(CacheResource resource);

        void onFailed(CacheResource resource);

        void onCancelled(CacheResource resource);
    }

    /**
     * Caching outcome, heard by whoever asked for the resource; called on the main thread.
     */
    public interface CachingListener {

        void onCached(CacheResource resource);

        void onCachingFailed(CacheResource resource);
    }

    public final String url;
    public final String key;
    public File file = null;
    public String description = null;

    /**
     * A higher priority is downloaded first.
     */
    public int priority = 0;
    public int cacheMode = 0;
    /**
     * Boxed, so it can also be null.
     */
    public Integer sequence = 0;
    /**
     * Starts at 1, counting the reference of whoever created the resource.
     */
    public final AtomicInteger refCount = new AtomicInteger(1);
    /**
     * Set only by release(); the file and refCount are not touched there.
     */
    public final AtomicBoolean released = new AtomicBoolean(false);

    public ResourceStateListener stateListener = null;
    public CachingListener listener = null;

    // Retries of a failed download
    public int maxRetries = 3;
    /**
     * Attempts made so far, compared against maxRetries.
     */
    public int attempts = 0;
    public long retryDelay = 0;
    /**
     * Time of the last attempt in milliseconds; with retryDelay it gives the earliest retry.
     */
    public long lastAttemptTime = 0;

    /**
     * 0 means no limit.
     */
    private long maxAge = 0;
    private long maxSize = 0;

    public CacheResource(String url) {
        this.url = url;
        this.key = keyOf(url);
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public String getCacheKey() {
        return this.key;
    }

    /**
     * Time left before a failed download may be tried again, 0 when it may run now.
     */
    public long getRemainingDelay() {
        // E.g. lastAttemptTime 1000 and retryDelay 500: at 1200 it returns 300, at 2000 it returns
        // 0 instead of a negative number.
        return Math.max(0, this.lastAttemptTime + this.retryDelay - System.currentTimeMillis());
    }

    public void release() {
        this.released.set(true);
    }

    /**
     * True when the file is there, not empty, and within the age and size limits. The age counts
     * from the file's last use, which touch() updates.
     */
    public boolean isValid() {
        if (this.file == null || !this.file.isFile() || this.file.length() == 0) {
            return false;
        }
        // E.g. maxAge 60000 rejects a file last modified more than a minute ago.
        if (this.maxAge > 0 && System.currentTimeMillis() - this.file.lastModified() > this.maxAge) {
            return false;
        }
        // A maxSize of 0 or less accepts any size.
        return this.maxSize <= 0 || this.file.length() <= this.maxSize;
    }

    /**
     * Deletes the cached file, so the resource has to be downloaded again.
     */
    public void invalidate() {
        if (this.file != null) {
            // The file field keeps its path, so isValid() returns false afterwards because the
            // file no longer exists; the result of delete() is ignored.
            this.file.delete();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only the key is compared, so other fields such as priority or listeners may differ
        // between equal resources.
        return o instanceof CacheResource && this.key.equals(((CacheResource) o).key);
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    /**
     * SHA-1 of the url in hex, usable as a file name.
     */
    private static String keyOf(String url) {
        try {
            // String.valueOf turns a null url into "null", so a null url still gets a key instead
            // of throwing.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.valueOf(url).getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, giving 40 characters for the 20-byte
                // digest.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Used when hashing fails: a shorter hex key from String.hashCode(), with a higher
            // chance of two urls sharing a key.
            return Integer.toHexString(String.valueOf(url).hashCode());
        }
    }
}
