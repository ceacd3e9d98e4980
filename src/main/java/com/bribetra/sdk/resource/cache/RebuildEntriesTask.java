/*
 * Rebuilds the manager's entry list from the files in cacheDir whose names start with
 * CACHED_FILE_PREFIX, then deletes the oldest files until the total size is at most maxSize.
 * getInstance submits it before publishing the instance, so it is the first task on the manager's
 * single-thread executor.
 */
package com.bribetra.sdk.resource.cache;

import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.FileUtils;
import com.bribetra.sdk.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tâche de rebuild des CacheEntries, se lance uniquement au premier getInstance()
 */
final class RebuildEntriesTask implements Runnable {

    final ResourceCacheManager manager;

    RebuildEntriesTask(final ResourceCacheManager manager) {

        super();

        this.manager = manager;

    }

    @Override
    public final void run() {

        try {

            // The whole rebuild holds the entries lock, so CacheListener.onDownloaded and
            // totalSize wait instead of seeing a half-built list.
            synchronized (this.manager.entries) {

                // Clearing first makes the list mirror the disk, so a file already listed is not
                // counted twice.
                this.manager.entries.clear();

                // On liste les fichiers du cache portant le préfixe
                File cacheDir = this.manager.cacheDir;
                String prefix = ResourceCacheManager.CACHED_FILE_PREFIX;

                List<File> cachedFiles = new ArrayList<File>();

                // File.list returns null when cacheDir is missing or unreadable; the rebuild then
                // leaves an empty list.
                String[] names = cacheDir.list();

                if (names != null) {

                    for (String name : names) {

                        if (name.startsWith(prefix)) {

                            cachedFiles.add(FileUtils.resolve(cacheDir, name));

                        }

                    }

                }

                for (File file : cachedFiles) {

                    ResourceCacheManager.CacheEntry entry = new ResourceCacheManager.CacheEntry();

                    entry.name = file.getName();
                    entry.size = file.length();
                    entry.lastModified = file.lastModified();

                    this.manager.entries.add(entry);

                }

                // On regarde si le maxSize est débordé
                long size = this.manager.totalSize();

                if (size > this.manager.maxSize) {

                    synchronized (this.manager.entries) {

                        // On trie par entrées les plus anciennes
                        Collections.sort(this.manager.entries, new EntryAgeComparator(this.manager));

                        // On va supprimer les entrées les plus anciennes jusqu'à revenir sous le maxSize
                        size = this.manager.totalSize();

                        // Example: maxSize 100 and entries of 40, 30 and 50 bytes, oldest first,
                        // total 120; deleting the 40 leaves 80, so the loop stops. The size check
                        // also stops it on an empty list.
                        while (size > this.manager.maxSize
                                && this.manager.entries.size() > 0) {

                            ResourceCacheManager.CacheEntry entry = this.manager.entries.remove(0);

                            FileUtils.resolve(this.manager.cacheDir, entry.name).delete();

                            size -= entry.size;

                        }

                    }

                }

            }

        } catch (Throwable t) {

            Logger.error("ResourceCacheManager.rebuildCacheEntries", t);
            ErrorReporter.report("ResourceCacheManager.rebuildCacheEntries", t);

        }

    }

}
