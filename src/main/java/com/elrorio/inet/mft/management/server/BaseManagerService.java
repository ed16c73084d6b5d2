/*
 * Provides the shared plumbing for manager services that answer management requests over a
 * connection. The static helpers send OK or error replies for a request id and register message
 * assemblers on a connection. Error texts come from a throwable's message or toString and are cut
 * to a bounded length. Subclasses get a logger, domain lookup through DomainListRequest and
 * DomainResolver, and empty start, stop and dispose hooks.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainListRequest;
import com.elrorio.inet.mft.common.DomainResolver;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Logger;

public abstract class BaseManagerService extends AbstractService<EventContext> {

    /**
     * truncate leaves strings shorter than this unchanged; a 200-char message becomes its first
     * 128 chars plus messages[2], and so does a message of exactly 128 chars.
     */
    private static final int MAX_MESSAGE_LENGTH = 128;
    protected Logger logger;

    public static int assemblyCounter;

    /**
     * Index 0 is the destination for generic errors, 1 is the logger name, and 2 is the suffix
     * added after cut-off text.
     */
    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public static void sendOk(ConnectionContext connection, long requestId) {
        new OkMsg(connection, requestId).send();
    }

    public static void sendOk(ManagerMsg request) {
        new OkMsg(request.getConnection(), request.getId()).send();
    }

    /**
     * A null message is sent as an empty string rather than passed to truncate.
     */
    public static void sendError(
            ConnectionContext connection,
            long requestId,
            String destination,
            String message
    ) {
        new ErrorMsg(
                connection,
                requestId,
                destination,
                (message != null) ? truncate(message) : ""
        ).send();
    }

    public static void sendError(
            ConnectionContext connection,
            long requestId,
            String destination,
            Throwable throwable
    ) {
        new ErrorMsg(
                connection,
                requestId,
                destination,
                toMessage(throwable)
        ).send();
    }

    public static void sendError(
            ManagerMsg request,
            String destination,
            String message
    ) {
        new ErrorMsg(
                request.getConnection(),
                request.getId(),
                destination,
                (message != null) ? truncate(message) : ""
        ).send();
    }

    public static void sendError(
            ManagerMsg request,
            String destination,
            Throwable throwable
    ) {
        new ErrorMsg(
                request.getConnection(),
                request.getId(),
                destination,
                toMessage(throwable)
        ).send();
    }

    /**
     * The reply carries only messages[0] as destination and an empty text, so no error detail
     * reaches the client.
     */
    public static void sendGenericError(
            ConnectionContext connection,
            long requestId
    ) {
        sendError(
                connection,
                requestId,
                messages[0],
                ""
        );
    }

    /**
     * Returns an empty string for a null throwable, and uses toString when getMessage is null, so
     * the result always has some text before it is truncated.
     */
    public static String toMessage(Throwable throwable) {
        if (throwable == null) return "";

        String message = throwable.getMessage();
        if (message == null) message = throwable.toString();
        return truncate(message);
    }

    /**
     * Input must be non-null, because length() is called on it directly.
     */
    public static String truncate(String input) {
        return (input.length() < MAX_MESSAGE_LENGTH) ? input :
                input.substring(0, MAX_MESSAGE_LENGTH) + messages[2];
    }

    /**
     * Each assembler is stored under two keys, its boxed message type number and its message
     * class, so the connection can find it either way.
     */
    public static void registerAssemblers(
            ConnectionContext connection,
            ManagerMsgAssembler[] assemblers
    ) {
        for (ManagerMsgAssembler assembler : assemblers) {
            connection.setAttribute(
                    new Integer(assembler.getMessageType()),
                    assembler
            );
            connection.setAttribute(
                    assembler.getMessageClass(),
                    assembler
            );
        }
    }

    /**
     * Rejects a null context before the inherited context field is set; the logger is named by
     * messages[1].
     */
    protected BaseManagerService(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        logger = Logger.getLogger(messages[1]);
    }

    // The managers bind their handlers when they are created; starting them adds nothing.
    protected void actualStart() throws Exception {
    }

    protected void actualStop() {
    }

    protected void actualDispose() {
    }

    /**
     * Fires a fresh DomainListRequest on the context on every call, so nothing is cached here.
     */
    protected Domain[] loadDomains() {
        return new DomainListRequest(context).execute().getDomains();
    }

    /**
     * Turns a null resolution into DomainNotFoundException, so callers never receive null.
     */
    protected Domain findDomain(String name) throws DomainNotFoundException {
        Domain domain
                = new DomainResolver(context, name).resolve().getDomain();

        if (domain == null) {
            throw new DomainNotFoundException(name);
        }

        return domain;
    }

    private static char[] decodeChars(String input) {
        char[] ca = input.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x04;
        return ca;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, for example index 6 uses key 27,
     * then interns the string.
     */
    private static String decodeString(char[] ca) {
        for (int i = 0, j = ca.length; i < j; i++) {
            char k = 0;
            switch (i%5) {
                case 0: k = 113; break;
                case 1: k = 27; break;
                case 2: k = 19; break;
                case 3: k = 17; break;
                default: k = 4; break;
            }
            ca[i] ^= k;
        }

        return (new String(ca)).intern();
    }
}
