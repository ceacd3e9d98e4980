/*
 * Orders cache entries oldest first by lastModified, so the purge loops in CacheListener,
 * RebuildEntriesTask and CleanCacheTask can remove from index 0 until the total is under maxSize.
 */
package com.bribetra.sdk.resource.cache;

import java.util.Comparator;

/**
 * Comparator par la date des entries
 *
 * Package-Private
 */
final class EntryAgeComparator implements Comparator {

    final ResourceCacheManager manager;

    EntryAgeComparator(final ResourceCacheManager manager) {

        super();

        this.manager = manager;

    }

    @Override
    public final int compare(Object o1, Object o2) {

        ResourceCacheManager.CacheEntry e1 = (ResourceCacheManager.CacheEntry) o1;
        ResourceCacheManager.CacheEntry e2 = (ResourceCacheManager.CacheEntry) o2;

        // Equal times return 0, so such entries keep their list order under Collections.sort,
        // which is stable.
        if (e1.lastModified == e2.lastModified) {

            return 0;

        } else if (e1.lastModified < e2.lastModified) {

            return -1;

        }

        return 1;

    }

}
