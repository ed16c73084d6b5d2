package com.elrorio.inet;

/**
 * <code>EventHandler</code> that processes {@link EncodedData} events.
 */
public class ProcessingHandler extends AbstractAccountHandler implements EncodedDataListener {

    private static final MessageCodec4[] codecs = {
        new TwoPartMessageCodec(),
        new LongIntBytesCodec()
    };
    
    private static final String[] labels = new String[] {xorDecode(toXorChars("")), xorDecode
(toXorChars(""))};

    /**
     * Binds itself as a handler for <code>EncodedData</code> and registers its message codecs to the specified
     * <code>ServiceContext</code>.
     * @see EventHandler#handle
     */
    public void handle(ConnectionEvent2 e) {
        ServiceContext context = e.getConnection();
        context.bind(EncodedData.class, this);
        registerAll(context, codecs);
    }

    /**
     * Sends the request for the specified event and marks the event as handled.
     * @param encodedData event to process
     */
    public void handle(EncodedData encodedData) {
        sendRequest(encodedData.getContext(), encodedData.getRequestId());
        encodedData.setHandled();
    }

    /**
     * Helper method used to send the request.
     * @param context <code>ServiceContext</code> on which to send the request
     * @param handle handle used to identify the request
     */
    protected void sendRequest(ServiceContext context, long handle) {
        BinaryDataRequest request = new BinaryDataRequest(context, handle, 8, labels[1],
labels[0]);
        request.execute();
    }

    private static char[] toXorChars(String orig) {
        char[] dta = orig.toCharArray();
        if (dta.length == 1) {
            dta[0] ^= 0x13;
        }
        return dta;
    }
    
    private static String xorDecode(char[] obs) {
        for (int i = 0, n = obs.length; i < n; ++i) {
            obs[i] ^= ((int) (i % 5) == 0 ? '\u0011' : (int) (i % 5) == 1 ? 'k' : (int) (i % 5) ==
2 ? 'm' : (int) (i % 5) == 3 ? '\u0010' : '\u0013');
        }
        return new String(obs).intern();
    }
}
