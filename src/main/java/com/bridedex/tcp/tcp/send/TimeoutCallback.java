/*
 * Receives timeout notices for a command and requests for another timeout check.
 */
package com.bridedex.tcp.tcp.send;

import com.bridedex.tcp.interfaces.ICommand;

public interface TimeoutCallback {
    void onTimeout(int type, ICommand command);

    void recheckTimeout();
}
