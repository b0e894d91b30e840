/*
 * Serializable holder for the details needed to enter a room: an address, a user name and a room
 * ID, plus a meeting-info ID and an end-time value that are set separately. The three-argument
 * constructor fills only the first three, so the other two keep null and 0 until their setters
 * run.
 */
package com.fentavo.hzxwremotevideo.bean;

import java.io.Serializable;

public class JoinRoomBean implements Serializable{

    /**
     * A fixed serialVersionUID keeps already-serialized instances readable after compatible field
     * changes; otherwise the JVM would compute a new ID and reject them.
     */
    private static final long serialVersionUID = -8859731717271588558L;

    private String addr;
    private String username;
    private String roomID;
    private String meetInfoId;
    private long endTimelong;
    
    
    public JoinRoomBean() {
        super();
    }

    /**
     * meetInfoId stays null and endTimelong stays 0 here.
     */
    public JoinRoomBean(String addr, String username, String roomID) {
        super();
        this.addr = addr;
        this.username = username;
        this.roomID = roomID;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }
    

    public String getMeetInfoId() {
        return meetInfoId;
    }

    public void setMeetInfoId(String meetInfoId) {
        this.meetInfoId = meetInfoId;
    }
    
    public long getEndTimelong() {
        return endTimelong;
    }

    public void setEndTimelong(long endTimelong) {
        this.endTimelong = endTimelong;
    }

    @Override
    public String toString() {
        // The text is labelled LoginBean and shows only addr, username and roomID, so meetInfoId
        // and endTimelong never appear in log output.
        return "LoginBean{" +
                "addr='" + addr + '\'' +
                ", username='" + username + '\'' +
                ", roomID='" + roomID + '\'' +
                '}';
    }
}
