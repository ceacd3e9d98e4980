/*
 * Holds the layout resource id and the view ids that a native ad layout uses, created only through
 * the nested Builder. build requires a layout, a title and a call-to-action id. It also rejects
 * view pairs that cannot both be set and logs deprecation warnings for cover and icon views before
 * creating the config. A value of 0 marks an unset id throughout, and a built config exposes only
 * getters.
 */
package com.bribetra.sdk.nativead2;

import com.bribetra.sdk.nativead.exception.ConflictingViewException;
import com.bribetra.sdk.nativead.exception.MissingResourceIdException;
import com.bribetra.sdk.nativead.exception.ResourceIdException;
import com.bribetra.sdk.util.Logger;

public class NativeAdConfig {

    /**
     * Never 0 in a built config, since build rejects an unset layout.
     */
    private int layoutId;

    /**
     * Title and call-to-action ids are never 0 once built.
     */
    private int titleViewId;
    private int callToActionViewId;
    private int bodyViewId;
    private int socialContextViewId;
    /**
     * After build, at most one of iconViewId and nativeAdIconViewId is nonzero; the same holds for
     * coverViewId and mediaViewId.
     */
    private int iconViewId;
    private int coverViewId;
    private int nativeAdIconViewId;
    private int mediaViewId;
    private int adChoicesViewId;

    /**
     * Each getter returns 0 for an id left unset.
     */
    public int getAdChoicesViewId() {
        return adChoicesViewId;
    }

    public int getCallToActionViewId() {
        return callToActionViewId;
    }

    public int getCoverViewId() {
        return coverViewId;
    }

    public int getBodyViewId() {
        return bodyViewId;
    }

    public int getIconViewId() {
        return iconViewId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getMediaViewId() {
        return mediaViewId;
    }

    public int getNativeAdIconViewId() {
        return nativeAdIconViewId;
    }

    public int getSocialContextViewId() {
        return socialContextViewId;
    }

    public int getTitleViewId() {
        return titleViewId;
    }

    /**
     * Private, so instances come only from Builder.build, which validates the ids first. The
     * values are copied, so later builder calls do not change this config.
     */
    private NativeAdConfig(NativeAdConfig.Builder builder) {
        this.layoutId = builder.layoutId;
        this.titleViewId = builder.titleViewId;
        this.callToActionViewId = builder.callToActionViewId;
        this.bodyViewId = builder.bodyViewId;
        this.socialContextViewId = builder.socialContextViewId;
        this.iconViewId = builder.iconViewId;
        this.coverViewId = builder.coverViewId;
        this.nativeAdIconViewId = builder.nativeAdIconViewId;
        this.mediaViewId = builder.mediaViewId;
        this.adChoicesViewId = builder.adChoicesViewId;
    }

    /**
     * A builder class for native ad configs.
     */
    public static class Builder {

        /**
         * Every id starts at 0, which build treats as unset; Android never assigns 0 as a resource
         * id.
         */
        private int layoutId = 0;

        private int titleViewId = 0;
        private int callToActionViewId = 0;
        private int bodyViewId = 0;
        private int socialContextViewId = 0;
        private int iconViewId = 0;
        private int coverViewId = 0;
        private int nativeAdIconViewId = 0;
        private int mediaViewId = 0;
        private int adChoicesViewId = 0;

        /**
         * Create a new {@link NativeAdConfig.Builder} instance.
         *
         * @param layoutId The id of the xml layout resource for the native ad.
         **/
        public Builder(int layoutId) {
            // Only the layout id is taken up front, and a 0 here is not caught until build.
            this.layoutId = layoutId;
        }

        /**
         * Set the id of the adchoices view.
         **/
        public Builder withAdChoicesViewId(int id) {
            this.adChoicesViewId = id;
            // Returns the builder so that calls can be chained; the other setters do the same.
            return this;
        }

        /**
         * Set the id of the ad's call to action.
         **/
        public Builder withCallToActionViewId(int id) {
            this.callToActionViewId = id;
            return this;
        }

        /**
         * Set the id of the title's text view.
         **/
        public Builder withTitleViewId(int id) {
            this.titleViewId = id;
            return this;
        }

        /**
         * Set the id of the media view.
         **/
        public Builder withMediaViewId(int id) {
            this.mediaViewId = id;
            return this;
        }

        /**
         * Set the id of the body's text view.
         **/
        public Builder withBodyViewId(int id) {
            this.bodyViewId = id;
            return this;
        }

        /**
         * Set the id of the native ad's icon view.
         **/
        public Builder withNativeAdIconViewId(int id) {
            this.nativeAdIconViewId = id;
            return this;
        }

        /**
         * Build the {@link NativeAdConfig} instance.
         *
         * @return A built {@link NativeAdConfig} object
         */
        public NativeAdConfig build() {
            // Checks run in this order, so the first problem found is the one thrown. Example: a
            // builder with a layout and a call-to-action id but no title throws
            // MissingResourceIdException with the message "A resource id must be provided for
            // 'title'".
            if (this.layoutId == 0) {
                throw new ResourceIdException();
            }

            if (this.titleViewId == 0) {
                throw new MissingResourceIdException("title");
            }

            if (this.callToActionViewId == 0) {
                throw new MissingResourceIdException("callToAction");
            }

            // Setting both kinds of icon is an error, while setting neither is allowed.
            if (this.iconViewId != 0 && this.nativeAdIconViewId != 0) {
                throw new ConflictingViewException("Only one of icon view or native ad icon view must be specified.");
            }

            if (this.coverViewId != 0 && this.mediaViewId != 0) {
                throw new ConflictingViewException("Only one of cover view or media view must be specified.");
            }

            // These are warnings only: build still succeeds with a cover or icon view.
            if (this.coverViewId != 0) {
                Logger.warning("Usage of withCoverViewId() has been deprecated in favor of with withMediaViewId(). By continuing to use this method there are some networks from which you will no longer receive ads.");
            }
            if (this.iconViewId != 0) {
                Logger.warning("Usage of withIconViewId() has been deprecated in favor of with withNativeAdIconViewId(). By continuing to use this method there are some networks from which you will no longer receive ads.");
            }

            return new NativeAdConfig(this);
        }
    }
}
