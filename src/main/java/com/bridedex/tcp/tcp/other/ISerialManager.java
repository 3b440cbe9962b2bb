/*
 * Serial-number source: callers sync values through updateSerial and read getSerial.
 */
package com.bridedex.tcp.tcp.other;

public interface ISerialManager {

    /**
     * Synchronization serial number
     */
    void updateSerial(String s);

    String getSerial();
}
