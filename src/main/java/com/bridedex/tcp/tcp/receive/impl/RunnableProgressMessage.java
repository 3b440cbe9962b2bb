/*
 * Splits one received buffer into consecutive frames, each starting with the marker "hd" followed
 * by a length field, and decrypts each frame through CmdUtil.doDecrypt with the sender given as
 * "ip_port". Plaintext longer than one byte is parsed as JSON, stored into one shared
 * CommandReceive and passed to the command manager's onProgressMessage, so every callback gets the
 * same instance with its JSON replaced. A single zero byte instead notifies KeyCache for that
 * endpoint. The first malformed frame ends processing of the rest of the buffer.
 */
package com.bridedex.tcp.tcp.receive.impl;

import com.velrivik.lib.mina.socketutil.StringUtil;
import com.bridedex.tcp.interfaces.ICommandReceive;
import com.bridedex.tcp.tcp.entity.CommandReceive;
import com.bridedex.tcp.tcp.other.CmdUtil;
import com.bridedex.tcp.tcp.other.KeyCache;
import com.bridedex.tcp.tcp.send.ICommandManager;
import com.bridedex.tcp.utils.MyLogger;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理数据
 *
 */
public class RunnableProgressMessage implements Runnable {

    /**
     * Holds the raw bytes and sender endpoint for the whole run; its JSON is overwritten frame by
     * frame.
     */
    private ICommandReceive received = new CommandReceive();
    /**
     * May be null, in which case frames are still parsed but not delivered.
     */
    private ICommandManager mDataCallback;

    public RunnableProgressMessage(byte[] message, String remoteIP, int remotePort, ICommandManager callback) {
        received.setMessage(message);
        received.setIp(remoteIP);
        received.setPort(remotePort);
        mDataCallback = callback;
    }

    @Override
    public void run() {
        MyLogger.commLog().i("received.getMessageLength():" + received.getMessageLength());
        // A buffer shorter than one frame header is dropped without parsing.
        if (received.getMessageLength() < CmdUtil.HEAD_LENGTH) {
            MyLogger.commLog().i("message is null or message's length less 4.");
            return;
        }

        int len = 0;

        // len is the offset of the next frame; e.g. a 100-byte buffer holding frames of 40 and 60
        // bytes copies [0,40) then [40,100) and ends with len equal to 100.
        while (len < received.getMessageLength()) {

            // A trailing fragment shorter than a header ends processing, but frames already handed
            // to the callback stay delivered.
            if (received.getMessageLength() - len < CmdUtil.HEAD_LENGTH) {
                MyLogger.commLog().i("remaining length is wrong.remaining[" + (received.getMessageLength() - len) + "]");
                return;
            }

            String head = StringUtil.bytesToString(received.getMessage(), 2, len);
            if (!"hd".equals(head)) {
                MyLogger.commLog().i("head is wrong[" + head + "],head:" + StringUtil.bytesToHexString(received.getMessage()));
                return;
            }
            //获取 整条数据长度
            int length = StringUtil.byte2Int(received.getMessage(), len + 2);
            // The declared length must be at least the header and fit in what is left; e.g. at len 0
            // with 100 bytes, a declared 120 stops processing.
            if (length < CmdUtil.HEAD_LENGTH || length > received.getMessageLength() - len) {
                MyLogger.commLog().i("length is wrong.len[" + length + "]");
                return;
            }
            len += length;

            byte[] temp = Arrays.copyOfRange(received.getMessage(), len - length, len);
            // A null result skips this frame silently and parsing moves on to the next one.
            temp = CmdUtil.doDecrypt(temp, received.getIp() + "_" + received.getPort());
            if (temp != null) {
                try {
                    // Plaintext of zero bytes, or of one byte other than zero, is neither parsed
                    // nor reported.
                    if (temp.length > 1) {
                        JSONObject deEncrypt = new JSONObject(new String(temp));
                        received.setJsonObject(deEncrypt);
                        MyLogger.commLog().i("deEncrypt: " + deEncrypt);
                        doCallback();
                    } else {
                        if (temp.length == 1 && temp[0] == 0) { //服务回复会话过期，清除sessionID
                            KeyCache.instance().notifChange(received.getIp(), received.getPort());
                        }
                    }
                } catch (JSONException e) {
                    // A frame that is not valid JSON is logged and skipped; later frames are still
                    // handled.
                    e.printStackTrace();
                    MyLogger.commLog().i(e.toString());
                }
            }
        }
    }

    private void doCallback() {
        if (mDataCallback != null) {
            mDataCallback.onProgressMessage(received);
        }
    }

}
