/*
 * Listener given an ICommandReceive that carries data received from a server.
 */
package com.bridedex.tcp.interfaces;

public interface ServerDataCallback {

    void onServerReceiveData(ICommandReceive receiveData);

}
