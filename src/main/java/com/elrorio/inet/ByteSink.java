package com.elrorio.inet;

/**
 * Computes the message authentication code of SSH packets.
 */
public interface ByteSink {

    /**
     * Starts the code of a packet with its sequence number.
     *
     * @param sequence the packet's sequence number
     */
    void setPosition(int sequence);

    /**
     * Adds packet bytes to the code.
     */
    void writeRange(byte[] data, int offset, int length);

    /**
     * Returns the length of the code.
     *
     * @return length of the code in bytes
     */
    int getPosition();

    /**
     * Writes the code of the packet to <tt>output</tt> at <tt>offset</tt>.
     */
    void writeBytes(byte[] output, int offset);
}
