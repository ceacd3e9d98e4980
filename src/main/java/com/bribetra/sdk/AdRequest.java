/*
 * Holds the options of a native ad load. The Builder collects values and build() copies them into
 * a new request. Builder(AdRequest) copies a request back into a builder, so it can be changed
 * into another request.
 */
package com.bribetra.sdk;

/**
 * What a native ad load asks for: how many ads, and whether ads carrying a cover or a media may be
 * returned. Built with a Builder, immutable afterwards.
 */
public class AdRequest {

    /**
     * The constructor overwrites these defaults (one ad, no cover, no media) with the Builder's
     * values.
     */
    private int adCount = 1;
    private boolean cover = false;
    private boolean media = false;
    private boolean iconView = false;

    private AdRequest(Builder builder) {
        this.adCount = builder.adCount;
        this.cover = builder.cover;
        this.media = builder.media;
        this.iconView = builder.iconView;
    }

    public int getAdCount() {
        return adCount;
    }

    public boolean allowsCover() {
        return cover;
    }

    public boolean allowsMedia() {
        return media;
    }

    public boolean hasIconView() {
        return iconView;
    }

    public static class Builder {

        private int adCount = 1;
        private boolean cover = false;
        private boolean media = false;
        private boolean iconView = false;

        public Builder() {
        }

        /**
         * Starts from a copy of the given request.
         */
        public Builder(AdRequest adRequest) {
            this.adCount = adRequest.adCount;
            this.cover = adRequest.cover;
            this.media = adRequest.media;
            this.iconView = adRequest.iconView;
        }

        /**
         * The count is stored as given, without a range check.
         */
        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder allowCover() {
            this.cover = true;
            return this;
        }

        public Builder allowMedia() {
            this.media = true;
            return this;
        }

        /**
         * Each call creates a new request from the builder's current values. The builder can be
         * changed and built again without affecting requests already built.
         */
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
