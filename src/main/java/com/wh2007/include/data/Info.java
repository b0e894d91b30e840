/*
 * Plain mutable header of public numeric fields and one flag, with no logic.
 */
package com.wh2007.include.data;

public class Info {
    public int offset;
    public byte category;
    public short sequence;
    public short cols;
    public short rows;
    public boolean enabled;
    public int length;
}
