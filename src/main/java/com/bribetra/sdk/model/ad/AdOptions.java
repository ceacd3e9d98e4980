/*
 * Names one video event to track on a native ad; both events are non-repeatable, so each is
 * tracked once.
 */
package com.bribetra.sdk.model.ad;

/**
 * A video event to track on a native ad.
 */
public class AdOptions {

    public enum VideoEvent {
        STARTED(false),
        COMPLETED(false);

        /**
         * A repeatable event is tracked each time it happens, others only once.
         */
        public final boolean repeatable;

        VideoEvent(boolean repeatable) {
            this.repeatable = repeatable;
        }
    }

    public final VideoEvent event;

    public AdOptions(VideoEvent event) {
        this.event = event;
    }
}
