/*
 * Holds one received frame or one local outcome as plain fields with getters and setters, and does
 * no checking of its own. Numeric fields stay 0 and strings stay null until they are set.
 * CommandManager copies a reused instance into a fresh one before handing it on, so a single
 * object is not shared across frames.
 */
package com.bridedex.tcp.tcp.entity;

import com.bridedex.tcp.interfaces.ICommandReceive;

import org.json.JSONObject;

/**
 * What came from a device, or the local outcome of a command, as ICommandReceive.
 */
public class CommandReceive implements ICommandReceive {

    private String ip;
    private int port;
    private String serial;
    /**
     * Result is filled from the JSON "result" field when a reply is copied, and is 0 when the
     * field is absent.
     */
    private int result;
    private byte[] message;
    private JSONObject jsonObject;
    private int cmd;
    private String uid;
    private String crc;
    /**
     * Status is a separate field from result, and nothing in this class links the two.
     */
    private int status;
    private String sessionId;

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public int getResult() {
        return result;
    }

    @Override
    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public int getMessageLength() {
        // With no message bytes set, this returns 0, so callers can check the length without a
        // null check.
        return message == null ? 0 : message.length;
    }

    @Override
    public byte[] getMessage() {
        return message;
    }

    @Override
    public void setMessage(byte[] message) {
        // Stores the array itself, not a copy, so changes to the caller's array show through here.
        this.message = message;
    }

    @Override
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getCrc() {
        return crc;
    }

    @Override
    public void setCrc(String crc) {
        this.crc = crc;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
