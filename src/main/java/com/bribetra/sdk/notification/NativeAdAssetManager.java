/*
 * Builds download requests for native ad images and videos and keeps a per-type on/off table for
 * assets. A single process-wide instance is created lazily and reads cache limits from
 * ConfigManager each time it builds a request, so every resource gets the config current at
 * creation time. Each image is mapped to an asset type, which fixes its download priority. Width,
 * height and alt text are copied when present, and then cache mode, max age and max size are
 * applied.
 */
package com.bribetra.sdk.notification;

import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd.AdInfo;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd.ImageAsset;
import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.model.resource.BitmapResourceRequest;
import com.bribetra.sdk.model.resource.CacheResource;

import java.util.HashMap;
import java.util.Map;

/**
 * Gestion des assets contenus dans les native ads.
 */
public class NativeAdAssetManager {

    /**
     * Published through double-checked locking in getInstance; volatile makes the fully built
     * object visible to threads that skip the lock.
     */
    private static volatile NativeAdAssetManager instance = null;

    /**
     * Types d'assets supportés.
     */
    public enum NativeAdAssetType {
        ICON,
        COVER_IMAGE,
        COVER_VIDEO,
        AD_CHOICES_ICON;

        public static NativeAdAssetType[] all() {
            return values().clone();
        }

        /**
         * Only the ICON and COVER image types map to an asset type, and any other value reaches
         * the throw, so COVER_VIDEO and AD_CHOICES_ICON never come from an image.
         */
        public static NativeAdAssetType fromImageType(NativeAd.Image.Type imageType) {
            switch (imageType) {
                case ICON:
                    return NativeAdAssetType.ICON;
                case COVER:
                    return NativeAdAssetType.COVER_IMAGE;
            }
            throw new IllegalStateException("Unknown image type '" + imageType + "'.");
        }
    }

    private ConfigManager configManager = null;
    /**
     * Types missing from the map read as disabled; the constructor leaves AD_CHOICES_ICON out, so
     * it stays off until setEnabled is called for it. The map is a plain HashMap with no locking.
     */
    private Map<NativeAdAssetType, Boolean> enabledAssets = new HashMap<>();

    public static NativeAdAssetManager getInstance() {
        if (NativeAdAssetManager.instance == null) {
            synchronized (NativeAdAssetManager.class) {
                if (NativeAdAssetManager.instance == null) {
                    NativeAdAssetManager.instance = new NativeAdAssetManager();
                }
            }
        }
        return NativeAdAssetManager.instance;
    }

    /**
     * Priority grows with asset weight: the AdChoices icon gets 10, the icon 25, the cover image
     * 50 and the cover video 75.
     */
    public static int getPriority(NativeAdAssetType assetType) {
        switch (assetType) {
            case ICON:
                return 25;
            case COVER_IMAGE:
                return 50;
            case COVER_VIDEO:
                return 75;
            case AD_CHOICES_ICON:
                return 10;
            default:
                return 50;
        }
    }

    private NativeAdAssetManager() {
        this.configManager = ConfigManager.getInstance();

        // définition de la liste initiale des assets à charger
        this.setEnabled(NativeAdAssetType.ICON, true);
        this.setEnabled(NativeAdAssetType.COVER_IMAGE, true);
        this.setEnabled(NativeAdAssetType.COVER_VIDEO, false);
    }

    public final boolean isEnabled(NativeAdAssetType assetType) {
        Boolean enabled = this.enabledAssets.get(assetType);
        if (enabled == null) {
            return false;
        } else {
            return enabled;
        }
    }

    public final void setEnabled(NativeAdAssetType assetType, boolean enabled) {
        this.enabledAssets.put(assetType, enabled);
    }

    /**
     * Crée et retourne une Resource qui permet de charger l'image.
     */
    public final BitmapResourceRequest createImageResource(NativeAd.Image image) {
        NativeAdAssetType assetType = NativeAdAssetType.fromImageType(image.getType());

        BitmapResourceRequest resource = new BitmapResourceRequest(image.getUrl());

        resource.priority = NativeAdAssetManager.getPriority(assetType);
        // Size is copied only when both dimensions are known; if either one is missing, the
        // request keeps its own width and height.
        if (image.getWidth() != null && image.getHeight() != null) {
            resource.width = image.getWidth();
            resource.height = image.getHeight();
        }

        // Alt text exists only on the mediation ImageAsset subtype; for other images the
        // description is left unset.
        if (image instanceof ImageAsset) {
            resource.description = ((ImageAsset)image).altText;
        }

        this.applyCacheSettings(resource);

        return resource;
    }

    /**
     * Crée et retourne une Resource qui permet de charger la vidéo.
     */
    public final CacheResource createVideoResource(AdInfo adInfo) {
        CacheResource resource = new CacheResource(adInfo.url);

        resource.priority = NativeAdAssetManager.getPriority(NativeAdAssetType.COVER_VIDEO);
        resource.description = adInfo.description;

        this.applyCacheSettings(resource);

        return resource;
    }

    /**
     * Applique les réglages du cache au Resource passée en paramètre.
     */
    public final void applyCacheSettings(CacheResource resource) {
        // Config is fetched on every call rather than stored, so a changed CacheLimits applies to
        // the next resource built.
        CacheLimits cacheLimits = this.configManager.getConfig(true, true);
        resource.cacheMode = cacheLimits.cacheMode;

        resource.setMaxAge(cacheLimits.cacheMaxAge);
        resource.setMaxSize(cacheLimits.cacheMaxSize);
    }
}
