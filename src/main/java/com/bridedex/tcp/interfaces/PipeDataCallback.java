/*
 * Receives raw pass-through bytes, registered through ITSmartLocalManager.addPipeDataCallback.
 */
package com.bridedex.tcp.interfaces;

public interface PipeDataCallback {

    /**
     * 透传数据回调
     */
    void onPipeData(byte[] data);

}
