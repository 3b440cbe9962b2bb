/*
 * Contract for the component that keeps commands keyed by serial in wait, send and suspend
 * collections, owns the socket, and receives the results of the send, receive and timeout
 * runnables.
 */
package com.bridedex.tcp.tcp.send;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.TcpConnectCallback;
import com.bridedex.tcp.interfaces.ICommand;
import com.bridedex.tcp.interfaces.ICommandReceive;
import com.bridedex.tcp.interfaces.ServerDataCallback;

import java.util.List;
import java.util.Map;

public interface ICommandManager {
    Map<String, ICommand> getWaitCommands();

    //需等待回复
    ICommand removeWaitCommand(String serial);

    Map<String, ICommand> getSendCommands();

    ICommand removeSendCommand(String serial);

    //需等待发送
    ICommand removeSuspendCommand(String serial);

    //等待发送-结合回复消息
    List<ICommand> removeSuspendCommand(String serialTag, int cmd);

    IMinaSocket getMinaSocket();

    void submitCommand(ICommand command);

    /**
     * state is 1 from RunnableGetSession, 2 from RunnableSendCommand and 3 from RunnableTimeOut.
     */
    void onCommandSend(ICommand command, int state);

    /**
     * Called by RunnableTimeOut after each sweep over the wait commands.
     */
    void onTimeoutCheckOver();

    void onProgressMessage(ICommandReceive received);

    void updateSessionStatus(String ip, int port);

    void setTcpConnectCallback(String ip, int port, TcpConnectCallback callback);

    void disconnect(String ip, int port);

    void addDataCallback(ServerDataCallback serverDataCallback);
}
