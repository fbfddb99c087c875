package com.bc.activities.details.util;

/**
 * Size converter utility.
 * Converts byte size to megabytes.
 */
public class SizeConverter {
    /**
     * Divides by 2^20, so 3145728 bytes gives 3.0.
     */
    public static double bytesToMegabytes(long size) {
        return ((double) size) / 1048576.0d;
    }
}
