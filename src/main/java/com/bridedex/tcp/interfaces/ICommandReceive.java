/*
 * Describes a received command: the sender's ip, port and serial, a result code and terminal
 * status, the payload as bytes and JSON with its length and crc, the cmd, device uid and session
 * id. Its setters return void, so unlike ICommand's they cannot be chained.
 */
package com.bridedex.tcp.interfaces;

import org.json.JSONObject;

public interface ICommandReceive {

    String getIp();

    void setIp(String ip);

    int getPort();

    void setPort(int port);

    String getSerial();

    void setSerial(String serial);

    int getResult();

    void setResult(int result);

    /**
     * 数据内容长度
     */
    int getMessageLength();

    /**
     * 数据内容字节流
     */
    byte[] getMessage();

    void setMessage(byte[] message);

    /**
     * 数据内容JSONObject
     */
    JSONObject getJsonObject();

    void setJsonObject(JSONObject jsonObject);

    int getCmd();

    void setCmd(int cmd);

    /**
     * 设备唯一Id
     */
    String getUid();

    void setUid(String uid);

    /**
     * 数据校验码
     */
    String getCrc();

    void setCrc(String crc);

    /**
     * 终端状态
     */
    int getStatus();

    void setStatus(int status);

    /**
     * 登录成功后的sessionId
     */
    String getSessionId();

    void setSessionId(String sessionId);

}
