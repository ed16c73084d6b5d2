package com.elrorio.inet;

/**
 * Event handler that binds itself for {@link ItemsEvent}s and registers its
 * {@link MessageCodec4}s with the {@link ServiceContext}.
 */
public class InitHandler extends EchoHandler {

    private static final MessageCodec4[] codecs2 = {
        new ItemsEventCodec(),
        new LongIntBytesCodec()
    };
    
    private static final String[] labels = new String[] {xorDecode(toXorChars("")), xorDecode
(toXorChars(""))};

    /**
     * @see EventHandler#handle
     */
    @Override
    public void handle(ConnectionEvent2 e) {
        ServiceContext context = e.getConnection();
        context.bind(ItemsEvent.class, this);
        registerAll(context, codecs2);
    }

    @Override
    protected void sendReply(ServiceContext context, long handle2) {
        BinaryDataRequest r = new BinaryDataRequest(context, handle2, 8, labels[1],
labels[0]);
        r.execute();
    }

    private static char[] toXorChars(String orig) {
        char[] dta = orig.toCharArray();
        if (dta.length == 1) {
            dta[0] ^= 0x02;
        }
        return dta;
    }
    
    private static String xorDecode(char[] obs) {
        for (int i = 0, n = obs.length; i < n; ++i) {
            obs[i] ^= ((int) (i % 5) == 0 ? 'F' : (int) (i % 5) == 1 ? 'L' : (int) (i % 5) == 2 ?
'.' : (int) (i % 5) == 3 ? 'O' : '\u0002');
        }
        return new String(obs).intern();
    }
}
