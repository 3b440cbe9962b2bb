package com.bridedex.tcp.tcp;

import android.content.Context;

import com.bridedex.tcp.tcp.hearter.HeartbeatManager;
import com.bridedex.tcp.tcp.hearter.IHeartbeatManager;
import com.bridedex.tcp.tcp.other.ISerialManager;
import com.bridedex.tcp.tcp.other.SerialManager;
import com.bridedex.tcp.tcp.send.ICommandManager;
import com.bridedex.tcp.tcp.send.impl.CommandManager;

import javax.net.ssl.SSLContext;

/**
 * Holds the command, heartbeat and serial managers that init makes.
 */
public class CommandFactory {

    private static CommandManager commandManager;
    private static IHeartbeatManager heartbeatManager;
    private static ISerialManager serialManager;

    /**
     * source and companyId go into the session request (cmd 0); sslContext serves connections
     * opened with TLS.
     */
    public static void init(Context context, String source, String companyId, SSLContext sslContext) {
        serialManager = new SerialManager();
        heartbeatManager = new HeartbeatManager();
        commandManager = new CommandManager(context, source, companyId, sslContext);
    }

    /**
     * Stops the heartbeat and closes every connection.
     */
    public static void release() {
        heartbeatManager.stop();
        commandManager.release();
    }

    public static ICommandManager getCommandManager() {
        return commandManager;
    }

    public static IHeartbeatManager getHeartbeatManager() {
        return heartbeatManager;
    }

    public static ISerialManager getSerialManager() {
        return serialManager;
    }
}
