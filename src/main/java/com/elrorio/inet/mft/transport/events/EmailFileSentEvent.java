/*
 * Event for a file sent through email. It adds a byte count and a recipient to the base data and
 * always passes true as the success flag, so isSuccess is true for every instance. accept casts
 * the handler to the nested Handler and calls its handle overload.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class EmailFileSentEvent extends AbstractFileSystemEvent {

    private final long bytes;
    private final String recipient;

    public EmailFileSentEvent(
            EventContext context,
            Connection connection,
            Account account,
            VfsFile file,
            long bytes,
            String recipient
    ) {
        // Success is fixed at true because no success argument exists.
        super(context, connection, account, file, true);
        this.bytes = bytes;
        this.recipient = recipient;
    }

    public long getBytes() {
        return bytes;
    }

    public String getRecipient() {
        return recipient;
    }

    /**
     * The cast requires handlers to implement EmailFileSentEvent.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }


    public interface Handler extends EventHandler {
        void handle(EmailFileSentEvent event);
    }

}
