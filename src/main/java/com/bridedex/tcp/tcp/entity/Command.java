/*
 * Carries one outgoing command: the ip and port come from its request config, and serial, head,
 * cmd, type, JSON body, raw bytes, crc and tag are set through setters that return the same
 * object, so calls can be chained. Every setter but setSendResult returns this. The send result
 * and the payload callback are filled in as the command is sent and answered.
 */
package com.bridedex.tcp.tcp.entity;

import com.bridedex.tcp.interfaces.CommandCallback;
import com.bridedex.tcp.interfaces.ICommand;
import com.bridedex.tcp.tcp.send.IRequestConfig;

import org.json.JSONObject;

/**
 * A command to a device; it goes to the server ip and port of its request config, and its age,
 * for the timeout, counts from its creation.
 */
public class Command implements ICommand {

    /**
     * Stays 0 until setSendResult is called.
     */
    private int sendResult;
    private String tag;
    /**
     * Fixed once, when the object is built and not when it is sent. Time a command spends
     * suspended while waiting for a session key therefore counts toward its age.
     */
    private final long createTime = System.currentTimeMillis();
    private CommandCallback payloadCallback;
    private IRequestConfig requestConfig;
    private String serial;
    private String head;
    private JSONObject jsonObject;
    private byte[] message;
    private int cmd;
    private int cmdType;
    private String crc;

    @Override
    public int getSendResult() {
        return sendResult;
    }

    @Override
    public void setSendResult(int result) {
        this.sendResult = result;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public ICommand setPayloadCallback(CommandCallback cb) {
        this.payloadCallback = cb;
        return this;
    }

    @Override
    public CommandCallback getPayloadCallback() {
        return payloadCallback;
    }

    @Override
    public IRequestConfig getRequestConfig() {
        return requestConfig;
    }

    @Override
    public ICommand setRequestConfig(IRequestConfig payloadOption) {
        this.requestConfig = payloadOption;
        return this;
    }

    @Override
    public String getIp() {
        // Reads through the request config, so calling getIp or getPort before setRequestConfig
        // throws a NullPointerException.
        return requestConfig.getServerIp();
    }

    @Override
    public int getPort() {
        // The port comes from the same request config as the ip. Changing that config after
        // submission changes where the command is matched and sent.
        return requestConfig.getServerPort();
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public String getHead() {
        return head;
    }

    @Override
    public ICommand setHead(String head) {
        this.head = head;
        return this;
    }

    @Override
    public ICommand setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }

    @Override
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public byte[] getMessage() {
        return message;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public int getCmdType() {
        return cmdType;
    }

    @Override
    public ICommand setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public ICommand setCmdType(int cmdType) {
        this.cmdType = cmdType;
        return this;
    }

    @Override
    public int getMessageLength() {
        // A command with no message bytes reports length 0 rather than failing.
        return message == null ? 0 : message.length;
    }

    @Override
    public ICommand setCmd(int cmd) {
        this.cmd = cmd;
        return this;
    }

    @Override
    public ICommand setMessage(byte[] message) {
        this.message = message;
        return this;
    }

    @Override
    public ICommand setCrc(String crc) {
        this.crc = crc;
        return this;
    }

    @Override
    public ICommand setSerial(String serial) {
        // CommandManager only assigns a serial when this is still null, so a serial set here is
        // kept as the command's key.
        this.serial = serial;
        return this;
    }

    @Override
    public String getCrc() {
        return crc;
    }
}
