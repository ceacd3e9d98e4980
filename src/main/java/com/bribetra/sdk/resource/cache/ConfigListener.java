package com.bribetra.sdk.resource.cache;

import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.notification.ConfigManager;

/**
 * Listener de changement de configuration
 *
 * Package-Private
 */
final class ConfigListener implements ConfigManager.ConfigListener {

    final ResourceCacheManager manager;

    ConfigListener(final ResourceCacheManager manager) {

        super();

        this.manager = manager;

    }

    /**
     * A maxCacheSize that is not positive, or equal to the current one, is ignored. Lowering the
     * limit below the current total queues a CleanCacheTask; raising it deletes nothing.
     */
    @Override
    public final void onConfigUpdated(CacheLimits value) {

        // Si la limite de taille est différente de celle du manager
        if (this.manager.maxSize != value.maxCacheSize
                && value.maxCacheSize > 0) {

            // On update
            // Assigned before the purge is queued, so CleanCacheTask reads the new limit.
            this.manager.maxSize = value.maxCacheSize;

            // Si la taille actuelle du cache est supérieure à la limite
            if (this.manager.totalSize() > value.maxCacheSize) {

                // On purge le file system
                this.manager.executor.submit(this.manager.new CleanCacheTask());

            }

        }

    }

}
