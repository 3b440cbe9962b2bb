package com.bridedex.tcp.tcp.send.impl;

import android.content.Context;
import android.os.Looper;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.TcpConnectCallback;
import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;
import com.bridedex.tcp.interfaces.ICommand;
import com.bridedex.tcp.interfaces.ICommandReceive;
import com.bridedex.tcp.interfaces.ServerDataCallback;
import com.bridedex.tcp.tcp.CommandFactory;
import com.bridedex.tcp.tcp.entity.Command;
import com.bridedex.tcp.tcp.entity.CommandReceive;
import com.bridedex.tcp.tcp.entity.RequestConfig;
import com.bridedex.tcp.tcp.other.CmdUtil;
import com.bridedex.tcp.tcp.other.KeyCache;
import com.bridedex.tcp.tcp.receive.CommandReceivedHandler;
import com.bridedex.tcp.tcp.receive.impl.RunnableProgressMessage;
import com.bridedex.tcp.tcp.send.ICommandManager;
import com.bridedex.tcp.utils.TbThreadPool;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * Sends commands to devices. While a device has no session key, its commands are suspended and a
 * session request (cmd 0) goes out; KeyCache's news of the key sends them. Send results and replies
 * are handled on the main looper by CommandReceivedHandler, and every second a sweep fails the
 * commands whose replies are overdue.
 */
public class CommandManager implements ICommandManager, IMinaSocket.DataCallback, Observer {

    private final Context context;
    private final String source;
    private final String companyId;
    private final IMinaSocket minaSocket;
    private final CommandReceivedHandler handler = new CommandReceivedHandler(Looper.getMainLooper());
    private final Map<String, ICommand> waitCommands = new ConcurrentHashMap<>();
    private final Map<String, ICommand> sendCommands = new ConcurrentHashMap<>();
    private final Map<String, ICommand> suspendCommands = new ConcurrentHashMap<>();
    private final Set<String> sessionRequests = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Serials of commands being sent whose send result is not yet with the handler. */
    private final Set<String> sending = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Runnable timeoutCheck = () -> TbThreadPool.getInstance().submitTask(new RunnableTimeOut());

    public CommandManager(Context context, String source, String companyId, SSLContext sslContext) {
        this.context = context;
        this.source = source;
        this.companyId = companyId;
        minaSocket = MinaSocketFactory.createMinaSocket(sslContext, this);
        KeyCache.instance().addObserver(this);
        handler.postDelayed(timeoutCheck, 1000);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        KeyCache.instance().release();
        MinaSocketFactory.release();
    }

    @Override
    public Map<String, ICommand> getWaitCommands() {
        return waitCommands;
    }

    @Override
    public ICommand removeWaitCommand(String serial) {
        return waitCommands.remove(serial);
    }

    @Override
    public Map<String, ICommand> getSendCommands() {
        return sendCommands;
    }

    @Override
    public ICommand removeSendCommand(String serial) {
        return sendCommands.remove(serial);
    }

    @Override
    public ICommand removeSuspendCommand(String serial) {
        return suspendCommands.remove(serial);
    }

    /**
     * Takes out the commands suspended on this ip and port.
     */
    @Override
    public List<ICommand> removeSuspendCommand(String ip, int port) {
        List<ICommand> removed = new ArrayList<>();
        for (ICommand command : suspendCommands.values()) {
            if (ip.equals(command.getIp()) && port == command.getPort()
                    && suspendCommands.remove(command.getSerial(), command)) {
                removed.add(command);
            }
        }
        return removed;
    }

    @Override
    public IMinaSocket getMinaSocket() {
        return minaSocket;
    }

    @Override
    public void submitCommand(ICommand command) {
        if (command.getSerial() == null) {
            command.setSerial(CommandFactory.getSerialManager().getSerial());
        }
        String ip = command.getIp();
        int port = command.getPort();
        if (KeyCache.instance().hasServerSessionId(ip, port)) {
            sendCommands.put(command.getSerial(), command);
            sending.add(command.getSerial());
            TbThreadPool.getInstance().submitSocketTask(new RunnableSendCommand(command));
            return;
        }
        suspendCommands.put(command.getSerial(), command);
        if (sessionRequests.add(ip + "_" + port)) {
            ICommand session = new Command();
            session.setCmd(0);
            session.setJsonObject(CmdUtil.rkCmd(context, source, companyId));
            session.setCmdType(0);
            session.setRequestConfig(RequestConfig.getOnlyLocalConfig());
            session.getRequestConfig().setServerIp(ip);
            session.getRequestConfig().setServerPort(port);
            session.setSerial(CommandFactory.getSerialManager().getSerial());
            sending.add(session.getSerial());
            // Every config here is a local one, so the session goes without TLS.
            TbThreadPool.getInstance().submitSocketTask(new RunnableGetSession(session, false));
        }
    }

    @Override
    public void onCommandSend(ICommand command, int state) {
        if (state == 1) {
            handler.sendMsgSession(command);
        } else {
            handler.sendMsgSend(command);
        }
        synchronized (sending) {
            sending.remove(command.getSerial());
            sending.notifyAll();
        }
    }

    @Override
    public void onTimeoutCheckOver() {
        handler.postDelayed(timeoutCheck, 1000);
    }

    /**
     * received is reused for the next frame of its buffer, so the handler gets a copy, with cmd,
     * serial and result read from the JSON.
     */
    @Override
    public void onProgressMessage(ICommandReceive received) {
        JSONObject json = received.getJsonObject();
        ICommandReceive receive = new CommandReceive();
        receive.setIp(received.getIp());
        receive.setPort(received.getPort());
        receive.setMessage(received.getMessage());
        receive.setJsonObject(json);
        receive.setCmd(json.optInt(CmdUtil.CMD));
        receive.setSerial(json.optString(CmdUtil.SERIAL));
        receive.setResult(json.optInt("result"));
        awaitSendResult(receive.getSerial());
        handler.sendMsgRec(receive);
    }

    /**
     * A device can answer before the thread that sent the command has handed its send result to
     * the handler; the reply then waits for it (a few seconds at most), so that the handler has the
     * command waiting when the reply comes. Frames are read on one thread, so later ones keep their
     * order behind it.
     */
    private void awaitSendResult(String serial) {
        long end = System.currentTimeMillis() + 5000;
        synchronized (sending) {
            while (sending.contains(serial) && System.currentTimeMillis() < end) {
                try {
                    sending.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public void updateSessionStatus(String ip, int port) {
        sessionRequests.remove(ip + "_" + port);
    }

    @Override
    public void setTcpConnectCallback(String ip, int port, TcpConnectCallback callback) {
        minaSocket.setTcpConnectCallback(ip, port, callback);
    }

    @Override
    public void disconnect(String ip, int port) {
        minaSocket.disconnect(ip, port);
    }

    @Override
    public void addDataCallback(ServerDataCallback serverDataCallback) {
        handler.addDataCallback(serverDataCallback);
    }

    @Override
    public void onData(String ip, int port, byte[] data) {
        TbThreadPool.getInstance().submitJsonTask(new RunnableProgressMessage(data, ip, port, this));
    }

    /**
     * KeyCache: the key of "ip_port" changed; with a key there, its suspended commands go out.
     */
    @Override
    public void update(Observable o, Object arg) {
        for (ICommand command : suspendCommands.values()) {
            if (arg.equals(command.getIp() + "_" + command.getPort())
                    && KeyCache.instance().hasServerSessionId(command.getIp(), command.getPort())
                    && suspendCommands.remove(command.getSerial(), command)) {
                sendCommands.put(command.getSerial(), command);
                sending.add(command.getSerial());
                TbThreadPool.getInstance().submitSocketTask(new RunnableSendCommand(command));
            }
        }
    }
}
