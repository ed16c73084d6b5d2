package com.elrorio.inet.session;

import com.elrorio.util.Assert;

import java.io.InputStream;

/**
 * Loops while reading stream data.
 */
public class StreamReader implements Runnable {

    /**
     * Input stream.
     */
    private InputStream stream;
    final SftpClient client;


    /**
     * Creates a new input stream reader according to the specified parameters.
     *
     * @param client Client that is notified of the data.
     * @param stream InputStream, not <B>null</B>.
     */
    public StreamReader(SftpClient client, InputStream stream) {
        this.client = client;
        Assert.notNull(stream);

        this.stream = stream;
    }

    /**
     * Reads the input stream byte by byte and passes each byte to the client
     * listeners.
     */
    public void run() {
        int counter = FlowState.counter;
        int character = 0;
        byte buffer[] = new byte[1];

        try {
            do {
                character = stream.read();
                if (character == -1) {
                    break;
                }
                buffer[0] = (byte) character;

                final String encoding = SftpClient.getEncoding(client);
                String data = encoding != null ? new String(buffer, encoding) : new String(buffer);
                client.fireDataReceived(data);

            } while (counter == 0);
        } catch (Exception ex) {
        }
    }
}
