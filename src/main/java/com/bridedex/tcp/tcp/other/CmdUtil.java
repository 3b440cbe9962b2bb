/*
 * Builds command payloads and wraps the native protocol encryption. heartbeatServerCmd and rkCmd
 * produce JSON payloads. doEncrypt stamps a command's payload with cmd, serial and protocol
 * version and stores the encrypted frame on it. doDecrypt unwraps received bytes. isPkByCmd
 * chooses the public-key path for encryption.
 */
package com.bridedex.tcp.tcp.other;

import android.content.Context;
import android.util.Log;

import com.velrivik.tbencrypt.JniEncrypt;
import com.bridedex.core.constant.TSErrorCode;
import com.bridedex.core.utils.TSLogger;
import com.bridedex.tcp.interfaces.ICommand;
import com.bridedex.tcp.tcp.AppTool;
import com.bridedex.tcp.tcp.entity.Command;
import com.bridedex.tcp.tcp.entity.RequestConfig;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdUtil {
    public static final String UID = "uid";
    public static final String STATUS = "status";
    public static final String LASTUPDATETIME = "lastUpdateTime";
    public static final String VER = "ver";
    public static final String SESSIONID = "SessionId";
    public static final String SERIAL = "serial";
    public static final String CRC = "CRC";
    private final static String HEAD = "hd";//报文头协议预留字段
    public static final int HEAD_LENGTH = 43;//报文头协议预留字段
    public static final String CMD = "cmd";

    //*************************************Encryption*****************************************************************


    /**
     * Heartbeat command
     */
    public static ICommand heartbeatServerCmd(String uid) {
        // If building the JSON fails, the command is still returned, but with no cmd, payload,
        // type or config set.
        ICommand command = new Command();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(UID, uid);
            command.setCmd(3);
            command.setJsonObject(jsonObject);
            // Type 0 (anything but 1) makes the receive handler park the command in the wait map
            // after a successful send, so the reply can be matched by serial.
            command.setCmdType(0);
            command.setRequestConfig(RequestConfig.getOnlyLocalConfig());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return command;
    }



    /**
     * Builds a device-description payload from the app version code, the OS version and a
     * "manufacturer model" string, plus the given source and companyId; returns null if JSON
     * building fails.
     */
    public static JSONObject rkCmd(Context context, String source, String companyId) {
        try {
            String softwareVersion = AppTool.getAppVersionCode(context) + "";
            String sysVersion = AppTool.getPhoneSystemVersion();
            String hardwareVersion = AppTool.getPhoneCompany() + " " +
                    AppTool.getPhoneModel();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", source);
            jsonObject.put("softwareVersion", softwareVersion);
            jsonObject.put("sysVersion", sysVersion);
            jsonObject.put("hardwareVersion", hardwareVersion);
            jsonObject.put("language", "chinese");
            jsonObject.put("companyId", companyId);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w("test", e);
            return null;
        }
    }


    /**
     * Encrypt the message and splice the header
     */
    public static int doEncrypt(ICommand command) {
        // Returns MISSING_PARAMETER without touching anything when there is no command or payload.
        if (command == null || command.getJsonObject() == null) {
            return TSErrorCode.MISSING_PARAMETER.getCode();
        }

        try {
            JSONObject jsonObject = command.getJsonObject();
            // cmd, serial and version are written into the command's own JSON object, so the
            // payload is changed in place and repeated calls overwrite the same keys.
            jsonObject.put(CMD, command.getCmd());
            jsonObject.put(SERIAL, command.getSerial());
            jsonObject.put(VER, "3.1.0");
            TSLogger.i("doEncrypt== " + jsonObject);
            boolean isPublicKey = isPkByCmd(command.getCmd());
            byte[] message = jsonObject.toString().getBytes("UTF-8");
            // The ip_port key string has the same form KeyCache uses when it checks or removes an
            // endpoint's key in the native store.
            command.setMessage(JniEncrypt.getInstance().createProtocol(message, message.length, command.getIp() + "_" + command.getPort(), isPublicKey));
            return TSErrorCode.SUCCESS.getCode();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after a JSON or encoding exception; the command's message is left as it
        // was.
        return TSErrorCode.FAIL.getCode();
    }

    //***********************************解析***********************************

    /**
     * Decrypt the message
     */
    public static byte[] doDecrypt(byte[] data, String ipPortKey) {
        // data is dereferenced for its length, so it must be non-null.
        return JniEncrypt.getInstance().analyseProtocol(data, data.length, ipPortKey);
    }


    /**
     * True only for cmd 0 and 11; cmd 0 replies are also where the receive handler looks for a
     * returned key.
     */
    public static boolean isPkByCmd(int cmd) {
        return (0 == cmd || 11 == cmd);
    }

}
