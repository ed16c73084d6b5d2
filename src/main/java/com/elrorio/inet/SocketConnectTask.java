package com.elrorio.inet;

import java.io.ByteArrayOutputStream;

/**
 * The authentication a client runs by default: public key when the settings hold a
 * key pair (see {@link KeyExchangeTask}), else, or when the key is refused, password.
 */
public class SocketConnectTask extends AbstractProtocolTask {
    public static final String METHOD = "password";
    private static final String CHARSET = "UTF-8";

    public SocketConnectTask() {
    }

    public SocketConnectTask(SocketConnectTask task) {
        super(task);
    }

    @Override
    public Object clone() {
        return new SocketConnectTask(this);
    }

    @Override
    protected void execute() throws Exception {
        if (settings.getKeyPair() != null) {
            KeyExchangeTask publicKey = new KeyExchangeTask();
            publicKey.setKind(settings);
            publicKey.setName(target);
            publicKey.setOptions(channel);
            publicKey.run();
            if (publicKey.getDescription() != null) {
                messages2 += publicKey.getDescription();
            }
            Throwable failure = publicKey.getError();
            if (failure == null) {
                return;
            }
            if (settings.getPassword() == null) {
                throw failure instanceof Exception ? (Exception) failure : new ConnectionException2(failure.toString());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BooleanValue.FALSE.write(out);
        ByteArrayCodec.writeBytes(settings.getPassword().getBytes(CHARSET), out);
        channel.sendMessage(new FtpRequestMessage(settings.getUser(), target, METHOD, out.toByteArray()));
        checkResponse(readResponse());
    }
}
