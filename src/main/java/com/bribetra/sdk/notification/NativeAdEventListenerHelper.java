/*
 * Declares an empty final class that has no fields or methods.
 */
package com.bribetra.sdk.notification;

public final class NativeAdEventListenerHelper {
}
