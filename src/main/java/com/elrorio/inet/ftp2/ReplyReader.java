package com.elrorio.inet.ftp2;

import com.elrorio.util.Assert;

/**
 * The command channel of an {@link FtpClient2} for the {@link FtpCommand} objects:
 * sends a command on the control connection and reads its complete reply.
 */
public class ReplyReader implements CommandChannel {
    private final FtpClient2 client;

    public ReplyReader(FtpClient2 client){
        Assert.notNull(client);
        this.client = client;
    }

    public void send(String command) throws FtpException{
        client.writeCommand(command);
    }

    public String receive() throws FtpException{
        client.checkReplyStatus();
        return client.getReply();
    }
}
