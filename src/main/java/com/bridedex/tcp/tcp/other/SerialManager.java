package com.bridedex.tcp.tcp.other;

/**
 * Serials count up from 1. updateSerial keeps the count at or past every serial it is given, so a
 * new command never takes a serial already seen.
 */
public class SerialManager implements ISerialManager {

    private int serial = 0;

    @Override
    public synchronized void updateSerial(String s) {
        try {
            serial = Math.max(serial, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            // What a device sends of its own accord carries no serial.
        }
    }

    @Override
    public synchronized String getSerial() {
        return String.valueOf(++serial);
    }
}
