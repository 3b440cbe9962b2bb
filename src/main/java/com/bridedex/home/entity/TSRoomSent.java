package com.bridedex.home.entity;

/**
 * A room sent with /family/addFamily/2.2.1; only its name is sent.
 */
public class TSRoomSent {

    private String roomName;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
