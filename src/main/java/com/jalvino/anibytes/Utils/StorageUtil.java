package com.jalvino.anibytes.Utils;

import com.jalvino.anibytes.Models.StorageSize;

public class StorageUtil {

    private static final String[] SUFFIXES = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Scales a byte count to the largest unit in which it is at least 1 (1024 bytes to a KB).
     */
    public static StorageSize convertStorageSize(long bytes) {
        float value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < SUFFIXES.length - 1) {
            value = value / 1024;
            unit++;
        }
        StorageSize storageSize = new StorageSize();
        storageSize.value = value;
        storageSize.suffix = SUFFIXES[unit];
        return storageSize;
    }
}
