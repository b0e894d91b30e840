/*
 * Mutable holder for one byte array, null until a caller assigns it.
 */
package com.wh2007.include.data;

public class Blob {
    public byte[] bytes = null;
}
