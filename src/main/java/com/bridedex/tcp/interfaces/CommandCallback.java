package com.bridedex.tcp.interfaces;

/**
 * 回调，进度
 * <p>
 * 一个指令的进度
 */
public interface CommandCallback {

    /**
     * Gets the received message for the command this callback was attached to.
     */
    void onProgressMessage(ICommandReceive result);

}
