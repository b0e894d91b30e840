/*
 * Holds a room's subtitle text and its display style. resetAll sets the defaults, and both
 * constructors apply it first. The SubtitleConfig constructor then overwrites all ten fields from
 * the config, so the result mirrors the config. Every field has a public setter, so the object
 * stays mutable after construction.
 */
package com.wh2007.expose.model;

import com.wh2007.include.model.SubtitleConfig;

import java.io.Serializable;

/**
 * 字幕属性
 */

public class SubTitles implements Serializable {
    private long m_Id;
    private int m_RoomId;
    private String m_SubTitles;
    private boolean m_IsVisible;
    private boolean m_IsSlide;
    private boolean m_IsTopDisplay;
    private String m_FontName;
    /**
     * Font size and both colors are long; resetAll assigns them int literals widened to long.
     */
    private long m_FontSize;
    private long m_FontSlideColor;  //字幕滚动色
    private long m_FontFillColor;   //字幕填充色

    public SubTitles() {
        resetAll();
    }

    public long getFontFillColor() {
        return m_FontFillColor;
    }

    public String getFontName() {
        return m_FontName;
    }

    public long getFontSize() {
        return m_FontSize;
    }

    public long getFontSlideColor() {
        return m_FontSlideColor;
    }

    public long getID() {
        return m_Id;
    }

    public int getRoomID() {
        return m_RoomId;
    }

    public String getSubTitles() {
        return m_SubTitles;
    }

    public boolean isSlide() {
        return m_IsSlide;
    }

    public boolean isTopDisplay() {
        return m_IsTopDisplay;
    }

    public boolean isVisible() {
        return m_IsVisible;
    }

    /**
     * Restores the defaults: id and room 0, empty text and font name, visible, sliding and shown
     * at the top, font size 66.
     */
    public void resetAll() {
        m_Id = 0;
        m_RoomId = 0;
        m_SubTitles = "";
        m_IsVisible = true;
        m_IsSlide = true;
        m_IsTopDisplay = true;
        m_FontName = "";
        m_FontSize = 66;
        m_FontSlideColor = 0x00FFFFFF; //字幕滚动色  0x00FFFFFF
        // Only the low byte is set here, while the slide color above sets the low three bytes.
        m_FontFillColor = 0xFF; //字幕填充色  0x000000FF
    }

    public void setFontFillColor(long fontFill) {
        m_FontFillColor = fontFill;
    }

    public void setFontName(String fontName) {
        m_FontName = fontName;
    }

    public void setFontSize(long fontSize) {
        m_FontSize = fontSize;
    }

    public void setFontSlideColor(long fontSlide) {
        m_FontSlideColor = fontSlide;
    }

    public void setID(long id) {
        m_Id = id;
    }

    public void setIsSlide(boolean isSlide) {
        m_IsSlide = isSlide;
    }

    public void setIsTopDisplay(boolean isTop) {
        m_IsTopDisplay = isTop;
    }

    public void setIsVisible(boolean isVisible) {
        m_IsVisible = isVisible;
    }

    public void setRoomID(int roomId) {
        m_RoomId = roomId;
    }

    public void setSubTitles(String subtitles) {
        m_SubTitles = subtitles;
    }

    /**
     * Each value from st is copied with no null or range checks, so a null string from st becomes
     * a null field instead of the empty default.
     */
    public SubTitles(SubtitleConfig st) {
        resetAll();
        this.setID(st.getId());
        this.setRoomID(st.getRoomId());
        this.setSubTitles(st.getSubTitles());
        this.setIsVisible(st.isVisible());
        this.setIsSlide(st.isSlide());
        this.setIsTopDisplay(st.isTopDisplay());
        this.setFontName(st.getFontName());
        this.setFontSize(st.getFontSize());
        this.setFontSlideColor(st.getFontSlideColor());
        this.setFontFillColor(st.getFontFillColor());
    }
}
