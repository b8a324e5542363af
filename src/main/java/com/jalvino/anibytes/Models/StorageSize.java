/*
 * Pairs a converted storage amount with the unit suffix shown after it.
 */
package com.jalvino.anibytes.Models;

public class StorageSize {

    public float value;
    public String suffix;
}
