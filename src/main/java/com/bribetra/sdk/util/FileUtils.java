/*
 * Resolves a file name against a directory as a java.io.File.
 */
package com.bribetra.sdk.util;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    public static File resolve(File directory, String name) {
        return new File(directory, name);
    }
}
