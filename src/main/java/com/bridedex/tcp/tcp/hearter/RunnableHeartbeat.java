/*
 * On each run, queues one heartbeat command carrying the uid to every connected TCP client held by
 * the Mina socket, addressing each to that client's ip and port through the command manager, then
 * notifies observers. The uid is read at every run, so it has to be set before the runnable is
 * scheduled.
 */
package com.bridedex.tcp.tcp.hearter;

import android.util.Log;

import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;
import com.velrivik.lib.mina.socket.impl.TcpClient;
import com.bridedex.tcp.interfaces.ICommand;
import com.bridedex.tcp.tcp.CommandFactory;
import com.bridedex.tcp.tcp.other.CmdUtil;
import com.bridedex.tcp.tcp.send.ICommandManager;
import com.bridedex.tcp.tcp.send.IRequestConfig;

import java.util.Collection;
import java.util.Observable;

public class RunnableHeartbeat extends Observable implements Runnable {
    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void run() {
        if (MinaSocketFactory.getMinaSocket() != null) {
            Collection<TcpClient> temp = MinaSocketFactory.getMinaSocket().getTcpClients().values();
            for (TcpClient session : temp) {
                if (session.isConnect()) {
                    // A fresh command is built per session because each one gets its own server ip
                    // and port in its request config.
                    ICommand command = CmdUtil.heartbeatServerCmd(uid);
                    IRequestConfig config = command.getRequestConfig();
                    config.setServerIp(session.getIp());
                    config.setServerPort(session.getPort());
                    Log.i("test", "session444");
                    getCommandManager().submitCommand(command);
                }
            }
            // Observers are notified once per run whenever the socket exists, even when no client
            // was connected.
            setChanged();
            notifyObservers();
        }
    }

    private ICommandManager getCommandManager() {
        return CommandFactory.getCommandManager();
    }
}
