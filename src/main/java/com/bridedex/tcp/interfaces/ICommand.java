/*
 * Describes one command sent to a local device. It holds sender-side state (send result, tag,
 * creation time, progress callback, request config), the receiver's ip, port and serial, and the
 * payload as head, JSON object, raw bytes, cmd, cmd type and crc. Every setter except
 * setSendResult returns ICommand, so calls can be chained.
 */
package com.bridedex.tcp.interfaces;

import com.bridedex.tcp.tcp.send.IRequestConfig;

import org.json.JSONObject;

/**
 * 指令参数对象
 */
public interface ICommand {

    //发送端相关
    int getSendResult();

    void setSendResult(int result);

    String getTag();

    long getCreateTime();

    ICommand setPayloadCallback(CommandCallback cb);

    CommandCallback getPayloadCallback();

    IRequestConfig getRequestConfig();

    ICommand setRequestConfig(IRequestConfig payloadOption);

    //接收端相关
    String getIp();

    int getPort();

    String getSerial();

    //基础数据
    String getHead();

    ICommand setHead(String head);

    ICommand setJsonObject(JSONObject jsonObject);

    JSONObject getJsonObject();

    byte[] getMessage();

    int getCmd();

    int getCmdType();

    ICommand setTag(String tag);

    ICommand setCmdType(int cmdType);

    int getMessageLength();

    ICommand setCmd(int cmd);

    ICommand setMessage(byte[] message);

    ICommand setCrc(String crc);

    ICommand setSerial(String serial);

    String getCrc();
}
