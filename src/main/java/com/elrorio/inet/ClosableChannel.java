/*
 * Callback interface that receives a timestamp and a byte array for each delivered message.
 */
package com.elrorio.inet;

public interface ClosableChannel {
    void onData(Long timestamp, byte[] message);
}
