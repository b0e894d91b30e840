/*
 * Pairs a serial with a kind byte; matches is true only when both equal the given pair.
 */
package com.wh2007.include.data;

public class Token {
    public long serial;
    public byte kind;

    public Token(long serial, byte kind) {
        this.serial = serial;
        this.kind = kind;
    }

    public boolean matches(long serial, byte kind) {
        return (this.serial == serial) && (this.kind == kind);
    }
}
