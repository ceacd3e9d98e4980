/*
 * Describes one failed ad operation: the controller that failed, its MediationAdapter captured at
 * construction, a reason category and an optional message, given either as text or built from a
 * Throwable by ExceptionFormatter.
 */
package com.bribetra.sdk.mediation;

import com.bribetra.sdk.util.ExceptionFormatter;

public final class AdError {

    // <editor-fold=Attributes">
    public enum ErrorReason {
        INTEGRATION("INTEGRATION"),
        NO_MORE_INVENTORY("NO_MORE_INVENTORY"),
        NETWORK("NETWORK"),
        UNKNOWN("UNKNOWN"),;

        ErrorReason(String label) {
            this.label = label;
        }

        public String label;

        public static ErrorReason[] getAll() {
            return ErrorReason.values().clone();
        }
    }
    private String message;
    public AdController adapter;
    private MediationAdapter adapterInstance;
    public ErrorReason reason;
    // </editor-fold>

    // <editor-fold=Constructors">
    public AdError(AdController adapter, ErrorReason reason) {
        super();

        this.adapter = adapter;
        // Calls into the controller right away, so a null adapter throws NullPointerException here
        // rather than later.
        this.adapterInstance = adapter.getMediationAdapter();
        this.reason = reason;
    }

    public AdError(AdController adapter, ErrorReason reason, String message) {
        this(adapter, reason);
        this.message = message;
    }

    public AdError(AdController adapter, ErrorReason reason, Throwable ex) {
        this(adapter, reason);
        this.message = ExceptionFormatter.format(ex);
    }
    // </editor-fold>

    // <editor-fold=Getters">
    public final String getMessage() {
        // Neither the two-argument constructor nor a null message argument sets a message, so
        // readers get this fallback text instead of null.
        if (message == null) {
            return "Unknown";
        } else {
            return message;
        }
    }
    // </editor-fold>

}
