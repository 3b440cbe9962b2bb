/*
 * Runs on a Looper thread and handles three kinds of events posted through sendMsgSend, sendMsgRec
 * and sendMsgSession: the result of sending a command, a reply from the server, and the result of
 * opening a session. It moves commands in and out of the command manager's send, wait and suspend
 * collections by serial, and passes serials to the serial manager. It feeds heartbeat results to
 * the heartbeat manager and removes endpoint keys through KeyCache when updateCount returns false.
 * A reply goes to the matching command's payload callback, or to every registered data callback
 * when no waiting command matches.
 */
package com.bridedex.tcp.tcp.receive;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;
import com.bridedex.core.constant.TSErrorCode;
import com.bridedex.tcp.interfaces.ICommand;
import com.bridedex.tcp.interfaces.ICommandReceive;
import com.bridedex.tcp.interfaces.ServerDataCallback;
import com.bridedex.tcp.tcp.CommandFactory;
import com.bridedex.tcp.tcp.entity.CommandReceive;
import com.bridedex.tcp.tcp.hearter.IHeartbeatManager;
import com.bridedex.tcp.tcp.other.ISerialManager;
import com.bridedex.tcp.tcp.other.KeyCache;
import com.bridedex.tcp.tcp.send.ICommandManager;
import com.bridedex.tcp.utils.MyLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommandReceivedHandler extends Handler {


    /**
     * Message what codes; each sendMsg method posts one of them, and handleMessage switches on it.
     */
    private final int type_send = 1;
    private final int type_Rec = 2;
    private final int type_Session = 3;

    /**
     * Callback for receiving server data
     */
    private List<ServerDataCallback> mDataCallbacks = new ArrayList<>();
    /**
     * Counts EXCEPTION results across all endpoints and is changed only inside handleMessage; it
     * is reset to zero after the third one triggers a disconnect.
     */
    private int tcpErrorCount = 0;


    public CommandReceivedHandler(Looper looper) {
        super(looper);
    }

    /**
     * Add listener
     */
    public void addDataCallback(ServerDataCallback callback) {
        // Duplicates are not filtered, so a callback added twice receives each unmatched reply
        // twice.
        mDataCallbacks.add(callback);
    }


    /**
     * Get listener
     */
    public List<ServerDataCallback> getDataCallback() {
        // Returns the live list, so the caller's edits change who receives data.
        return mDataCallbacks;
    }

    /**
     * Handle messages
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case type_send:
                final ICommand command = (ICommand) msg.obj;
                // The command is dropped from both the send and wait collections first, so a
                // resend or failure never leaves an old entry under the same serial.
                getCommandManager().removeSendCommand(command.getSerial());
                getCommandManager().removeWaitCommand(command.getSerial());
                if (command.getSendResult() == TSErrorCode.SUCCESS.getCode()) {
                    // Type 1 commands get their callback right away with the send result; every
                    // other type waits in the map for a reply with the same serial.
                    if (command.getCmdType() != 1) {
                        getCommandManager().getWaitCommands().put(command.getSerial(), command);
                    } else {
                        if (command.getPayloadCallback() != null) {
                            command.getPayloadCallback().onProgressMessage(getCommandReceive(command));
                        }
                    }

                } else {
                    getSerialManager().updateSerial(command.getSerial());
                    // A failed heartbeat (cmd 3) is only counted and reported to no callback; if
                    // updateCount returns false, the endpoint's key is removed.
                    if (command.getCmd() == 3) {
                        boolean b = getHeartbeatManager().updateCount(command.getIp(), command.getPort(), command.getSendResult());
                        if (!b) {
                            KeyCache.instance().removeSessionId(command.getIp(), command.getPort());
                        }
                    } else {
                        // On SESSION_INVALID the same command is resubmitted, and its callback is
                        // not invoked for this attempt.
                        if (command.getSendResult() == TSErrorCode.SESSION_INVALID.getCode()) {
                            MyLogger.commLog().i("SESSION_INVALID");
                            getCommandManager().submitCommand(command);
                        } else {
                            // Other failures count toward the disconnect threshold and then report
                            // the failed result to the caller through a synthetic reply.
                            handleNetException(command);
                            if (command.getPayloadCallback() != null) {
                                command.getPayloadCallback().onProgressMessage(getCommandReceive(command));
                            }
                        }
                    }
                }
                break;
            case type_Rec:
                ICommandReceive commandReceive = (ICommandReceive) msg.obj;
                // Every reply passes its serial to the serial manager, whichever branch follows.
                getSerialManager().updateSerial(commandReceive.getSerial());
                // For cmd 0, only a successful reply that matches a waiting command and carries a
                // non-empty key tells KeyCache observers that this endpoint's key changed.
                if (commandReceive.getCmd() == 0) {
                    if (commandReceive.getResult() == TSErrorCode.SUCCESS.getCode()) {
                        ICommand cmd = getCommandManager().removeWaitCommand(commandReceive.getSerial());
                        //Notify key, if the shared key responds, the shared key is obtained
                        if (cmd != null) {
                            String sessionId = commandReceive.getJsonObject().optString("key");
                            if (!TextUtils.isEmpty(sessionId)) {
                                getKeyCache().notifChange(commandReceive.getIp(), commandReceive.getPort());
                            }
                        }
                    }
                } else if (commandReceive.getCmd() == 3) {
                    boolean alive = getHeartbeatManager().updateCount(commandReceive.getIp(), commandReceive.getPort(), commandReceive.getResult());
                    if (!alive) {
                        KeyCache.instance().removeSessionId(commandReceive.getIp(), commandReceive.getPort());
                    }
                    // The heartbeat's wait entry is removed after counting, whatever the result.
                    getCommandManager().removeWaitCommand(commandReceive.getSerial());
                } else {
                    // Any other reply goes to its waiting command's callback; a reply with no
                    // waiting command under its serial is fanned out to all data callbacks,
                    // skipping null entries.
                    ICommand cmd2 = getCommandManager().removeWaitCommand(commandReceive.getSerial());
                    if (cmd2 != null) {
                        if (cmd2.getPayloadCallback() != null) {
                            cmd2.getPayloadCallback().onProgressMessage(commandReceive);
                        }
                    } else {
                        for (ServerDataCallback callback : mDataCallbacks) {
                            if (callback != null) {
                                callback.onServerReceiveData(commandReceive);
                            }
                        }
                    }
                }
                break;
            case type_Session:
                final ICommand command2 = (ICommand) msg.obj;
                // Session status is updated for the endpoint before the result is checked, on both
                // success and failure.
                getCommandManager().updateSessionStatus(command2.getIp(), command2.getPort());
                if (command2.getSendResult() != TSErrorCode.SUCCESS.getCode()) {
                    //1.Remove all shared keys
                    KeyCache.instance().clearAll();
                    //2.Count the network exception
                    handleNetException(command2);
                    //3.Fail the commands suspended on this session
                    getCommandManager().getWaitCommands().remove(command2.getSerial());
                    getSerialManager().updateSerial(command2.getSerial());
                    // Every command suspended on this endpoint is removed, passes its serial to
                    // the serial manager and is reported to its callback as EXCEPTION.
                    Collection<ICommand> suspendCommands = getCommandManager().removeSuspendCommand(command2.getIp(), command2.getPort());
                    for (ICommand command23 : suspendCommands) {
                        getSerialManager().updateSerial(command23.getSerial());
                        command23.setSendResult(TSErrorCode.EXCEPTION.getCode());
                        MyLogger.commLog().i("MSG_SESSION error:" + command23.getCmd());
                        if (command23.getPayloadCallback() != null) {
                            command23.getPayloadCallback().onProgressMessage(getCommandReceive(command23));
                        }
                    }
                } else {
                    // On success the session command waits by serial for its reply, like other
                    // requests.
                    getCommandManager().getWaitCommands().put(command2.getSerial(), command2);
                }
                break;
        }
    }

    /**
     * Build a receive object from a command and its send result
     */
    private ICommandReceive getCommandReceive(ICommand command) {
        // Builds a synthetic reply, so callbacks see local send failures through the same
        // interface as server replies; result carries the send result code.
        ICommandReceive commandReceive = new CommandReceive();
        commandReceive.setSerial(command.getSerial());
        commandReceive.setIp(command.getIp());
        commandReceive.setCmd(command.getCmd());
        commandReceive.setPort(command.getPort());
        commandReceive.setMessage(command.getMessage());
        commandReceive.setJsonObject(command.getJsonObject());
        commandReceive.setResult(command.getSendResult());
        return commandReceive;
    }

    private ISerialManager getSerialManager() {
        return CommandFactory.getSerialManager();
    }

    private IHeartbeatManager getHeartbeatManager() {
        return CommandFactory.getHeartbeatManager();
    }

    private KeyCache getKeyCache() {
        return KeyCache.instance();
    }

    private ICommandManager getCommandManager() {
        return CommandFactory.getCommandManager();
    }

    public void sendMsgRec(ICommandReceive receive) {
        // obtainMessage takes a pooled Message; the reply rides in obj and is cast back in
        // handleMessage.
        Message message = this.obtainMessage(type_Rec);
        message.obj = receive;
        this.sendMessage(message);
    }

    public void sendMsgSend(ICommand command2) {
        Message message = this.obtainMessage(type_send);
        message.obj = command2;
        this.sendMessage(message);
    }

    public void sendMsgSession(ICommand command) {
        Message message = this.obtainMessage(type_Session);
        message.obj = command;
        this.sendMessage(message);
    }


    private void handleNetException(ICommand command2) {
        // Only EXCEPTION results count. With the counter at 2, a third EXCEPTION makes it 3, so
        // this command's ip and port is disconnected and the counter returns to 0. Because the
        // count is shared, three failures on different servers disconnect whichever endpoint had
        // the third.
        if (command2.getSendResult() == TSErrorCode.EXCEPTION.getCode()) {
            tcpErrorCount++;
        }
        if (tcpErrorCount == 3) {
            MinaSocketFactory.getMinaSocket().disconnect(command2.getIp(), command2.getPort());
            tcpErrorCount = 0;
        }
    }

}
