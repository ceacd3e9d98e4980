/*
 * Kinds of reports sent about ad loading.
 */
package com.bribetra.sdk.model;

public enum ReportType {
    FillRate,
    LoadingStatus
}
