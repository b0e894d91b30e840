/*
 * Groups an Info header with a body byte array and a count; both references start null.
 */
package com.wh2007.include.data;

public class Record {
    public Info header = null;
    public byte[] body = null;
    public int count;
}
