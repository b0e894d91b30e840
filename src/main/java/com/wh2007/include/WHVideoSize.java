/*
 * Maps between size codes (0 to 7, or -1 for unknown) and fixed pixel dimensions. getWHVideoSize
 * and getWHVideoSizeDes turn a code into dimensions or a "WxH" string, falling back to 320x240 for
 * any code outside 0 to 7. getVideoSize goes the other way, accepting either orientation and
 * returning SIZE_UNKNOWN for any other pair. The constructors use these to fill width, height and
 * size together.
 */
package com.wh2007.include;

import java.io.Serializable;

public class WHVideoSize implements Serializable {
    public static final int SIZE_240P = 0;
    public static final int SIZE_288P = 1;
    public static final int SIZE_432P = 2;
    public static final int SIZE_480P = 3;
    public static final int SIZE_576P = 4;
    public static final int SIZE_600P = 5;
    public static final int SIZE_720P = 6;
    public static final int SIZE_1080P = 7;
    public static final int SIZE_UNKNOWN = -1;


    /**
     * These defaults describe an unset size, SIZE_UNKNOWN with zero dimensions, as the no-argument
     * constructor leaves it.
     */
    public int size = SIZE_UNKNOWN;
    public int width = 0;
    public int height = 0;

    public WHVideoSize() {
    }

    /**
     * Codes outside 0 to 7, SIZE_UNKNOWN included, fall through to 320x240 with size SIZE_240P, so
     * the returned instance is never unknown.
     */
    public static WHVideoSize getWHVideoSize(int size) {
        WHVideoSize info = new WHVideoSize();
        switch (size) {
            case SIZE_240P:
                info.width = 320;
                info.height = 240;
                info.size = SIZE_240P;
                break;
            case SIZE_288P:
                info.width = 352;
                info.height = 288;
                info.size = SIZE_288P;
                break;
            case SIZE_432P:
                info.width = 768;
                info.height = 432;
                info.size = SIZE_432P;
                break;
            case SIZE_480P:
                info.width = 640;
                info.height = 480;
                info.size = SIZE_480P;
                break;
            case SIZE_576P:
                info.width = 720;
                info.height = 576;
                info.size = SIZE_576P;
                break;
            case SIZE_600P:
                info.width = 800;
                info.height = 600;
                info.size = SIZE_600P;
                break;
            case SIZE_720P:
                info.width = 1280;
                info.height = 720;
                info.size = SIZE_720P;
                break;
            case SIZE_1080P:
                info.width = 1920;
                info.height = 1080;
                info.size = SIZE_1080P;
                break;
            default:
                info.width = 320;
                info.height = 240;
                info.size = SIZE_240P;
                break;
        }
        return info;
    }

    /**
     * Prints the stored dimensions, e.g. 1280x720; an unset instance prints 0x0.
     */
    @Override
    public String toString() {
        return width + "x" + height;
    }

    /**
     * Unlike getWHVideoSize, this keeps the given code even when it is out of range: new
     * WHVideoSize(9) gets 320x240 dimensions but size 9.
     */
    public WHVideoSize(int size) {
        WHVideoSize ws = getWHVideoSize(size);
        width = ws.width;
        height = ws.height;
        this.size = size;
    }


    /**
     * Keeps the dimensions as given and derives the code, so new WHVideoSize(720, 1280) gets
     * SIZE_720P while 1000x1000 gets SIZE_UNKNOWN.
     */
    public WHVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
        size = getVideoSize(width, height);
    }


    /**
     * Only exact pixel pairs match, in either orientation, so portrait frames share the landscape
     * code; a near miss such as 1280x721 returns SIZE_UNKNOWN.
     */
    public static int getVideoSize(int width, int height) {
        //0-240P，1-288P，2-432P，3-480P，4-576P，5-600P,6-720P,7-1080P
        if ((width == 320 && height == 240) || (width == 240 && height == 320)) {
            return SIZE_240P;
        } else if ((width == 352 && height == 288) || (width == 288 && height == 352)) {
            return SIZE_288P;
        } else if ((width == 768 && height == 432) || (width == 432 && height == 768)) {
            return SIZE_432P;
        } else if ((width == 640 && height == 480) || (width == 480 && height == 640)) {
            return SIZE_480P;
        } else if ((width == 720 && height == 576) || (width == 576 && height == 720)) {
            return SIZE_576P;
        } else if ((width == 800 && height == 600) || (width == 600 && height == 800)) {
            return SIZE_600P;
        } else if ((width == 1280 && height == 720) || (width == 720 && height == 1280)) {
            return SIZE_720P;
        } else if ((width == 1920 && height == 1080) || (width == 1080 && height == 1920)) {
            return SIZE_1080P;
        } else {
            return SIZE_UNKNOWN;
        }
    }

    /**
     * Uses the same table as getWHVideoSize, so unknown codes such as -1 also read "320x240".
     */
    public static String getWHVideoSizeDes(int size) {
        String des = "320x240";
        switch (size) {
            case SIZE_240P:
                des = "320x240";
                break;
            case SIZE_288P:
                des = "352x288";
                break;
            case SIZE_432P:
                des = "768x432";
                break;
            case SIZE_480P:
                des = "640x480";
                break;
            case SIZE_576P:
                des = "720x576";
                break;
            case SIZE_600P:
                des = "800x600";
                break;
            case SIZE_720P:
                des = "1280x720";
                break;
            case SIZE_1080P:
                des = "1920x1080";
                break;
            default:
                des = "320x240";
                break;
        }
        return des;
    }
}
