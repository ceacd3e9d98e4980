/*
 * An SDK error with code NO_CMP_FOUND whose message lines say no consent manager provider is on
 * the classpath, and how to include it and keep it through shrinking.
 */
package com.bribetra.sdk.d.a.consenterrors;

import com.bribetra.sdk.exception.error.BribeTraException;

import java.util.Arrays;

public final class NoCmpFoundError extends BribeTraException {

    public NoCmpFoundError() {
        super(
                "NO_CMP_FOUND",
                Arrays.asList(
                        "Cannot find consent manager provider in your classpath.",
                        "    - Check that consent-manager is included in your project.",
                        "    - Add '-keep com.ogury.consent.manager.**' in your proguard config."
                )
        );
    }
}
