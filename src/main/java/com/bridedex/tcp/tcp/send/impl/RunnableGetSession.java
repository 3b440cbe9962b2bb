/*
 * Encrypts one command, then makes up to its request-count attempts to connect to the configured
 * server (calling connect with 20000L and the TLS flag) and send the encrypted bytes. Most failed
 * attempts pause for the configured interval, and an EXCEPTION result drops the connection first
 * so the next attempt reconnects. The final code is stored on the command and reported with state
 * 1 to the command manager obtained from CommandFactory.
 */
package com.bridedex.tcp.tcp.send.impl;

import com.velrivik.lib.mina.socket.impl.TcpClient;
import com.bridedex.core.constant.TSErrorCode;
import com.bridedex.tcp.interfaces.ICommand;
import com.bridedex.tcp.tcp.CommandFactory;
import com.bridedex.tcp.tcp.other.CmdUtil;
import com.bridedex.tcp.tcp.send.ICommandManager;
import com.bridedex.tcp.utils.MyLogger;

public class RunnableGetSession implements Runnable {

    private ICommand mCommand;
    private boolean userTLS = false;

    public RunnableGetSession(ICommand command, boolean tls) {
        mCommand = command;
        userTLS = tls;
    }

    @Override
    public void run() {
        int ret = TSErrorCode.SUCCESS.getCode();
        if (getCommandManager() != null && getCommandManager().getMinaSocket() != null) {
            int count = mCommand.getRequestConfig().getRequestCount();
            //1.处理加密
            ret = CmdUtil.doEncrypt(mCommand);
            // An empty message after encryption is reported as SIGNATURE_ERROR without any network
            // attempt.
            if (mCommand.getMessageLength() != 0) {
                while (count > 0) {
                    //2.连接tcpip
                    TcpClient tcpClient = getTcpClient();
                    // An existing connected client is reused; otherwise connect runs and its
                    // return code decides whether to send.
                    if (tcpClient == null || !tcpClient.isConnect()) {
                        ret = getCommandManager().getMinaSocket().connect(getServerIp(), getServerPort(), 20000L, userTLS);
                    }
                    MyLogger.commLog().i("RunnableGetSession connect:" + ret);
                    if (ret == TSErrorCode.SUCCESS.getCode()) {
                        //3.发送消息
                        tcpClient = getTcpClient();// 重新获取已连接的 tcp 的 client
                        if (tcpClient != null) {
                            ret = (tcpClient.send(mCommand.getMessage(), getTimeout()) ? TSErrorCode.SUCCESS
                                    : TSErrorCode.EXCEPTION).getCode();
                        } else {
                            MyLogger.commLog().i("RunnableGetSession tcpClient is null");
                            ret = TSErrorCode.EXCEPTION.getCode();
                            // This path skips the pause, so a missing client is retried at once.
                            count--;
                            continue;
                        }
                    }
                    MyLogger.commLog().i("RunnableGetSession send:" + ret);
                    //4.上一步发送消息成功，结束命令循环
                    if (ret == TSErrorCode.SUCCESS.getCode()) {
                        break;
                    } else if (ret == TSErrorCode.EXCEPTION.getCode()) {
                        //5.上一步操作失败，则断开连接
                        getCommandManager().getMinaSocket().disconnect(getServerIp(), getServerPort());
                    }
                    //6.等待时间后，再次尝试消息发送
                    try {
                        // The pause also follows the last failed attempt: with 3 attempts and a
                        // 1000 ms interval, three failures spend about 3000 ms sleeping before the
                        // result is reported.
                        Thread.sleep(mCommand.getRequestConfig().getIntervalTime());
                    } catch (InterruptedException e) {
                        // Interruption is only printed; the remaining attempts still run.
                        e.printStackTrace();
                    }
                    count--;
                }
            } else {
                ret = TSErrorCode.SIGNATURE_ERROR.getCode();
            }

        }
        // Reported on every path, success or failure.
        mCommand.setSendResult(ret);
        getCommandManager().onCommandSend(mCommand, 1);
    }

    private int getTimeout() {
        return mCommand.getRequestConfig().getTimeout();
    }

    private int getServerPort() {
        return mCommand.getRequestConfig().getServerPort();
    }

    private String getServerIp() {
        return mCommand.getRequestConfig().getServerIp();
    }

    /**
     * Looked up by server IP and port on each call, so a client created by connect is found.
     */
    private TcpClient getTcpClient() {
        return getCommandManager().getMinaSocket().getTcpClient(getServerIp(), getServerPort());
    }

    private ICommandManager getCommandManager() {
        return CommandFactory.getCommandManager();
    }
}
