/*
 * Keeps a saved list of JDBC driver class names, loads each class, and serves the list to
 * management connections and to in-process request events. actualStart reads the list from the
 * DataFile and tries to load every class, logging but tolerating missing ones, then binds this
 * service to the event context. After that, each new connection gets handlers for the get and set
 * messages plus the message assemblers. A set request loads the new classes strictly, writes them,
 * swaps the shared drivers field and raises a change event. On any failure it rewrites the
 * previous list. The handlers read drivers, which stays null until actualStart assigns it.
 */
package com.elrorio.inet.mft.subsystems.dbdriver;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.DBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.server.BaseManagerService;
import com.elrorio.inet.mft.management.server.DBDriversChangedEvent;
import com.elrorio.inet.mft.management.server.DBDriversRequestEvent;
import com.elrorio.inet.mft.management.server.ReEventHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBDriverService extends AbstractService<EventContext> implements
        UpdateHandler, ReEventHandler, GetDBDriversMsg$Handler, SetDBDriversMsg$Handler {

    /**
     * Shared by every connection and handed to BaseManagerService.registerAssemblers each time a
     * ConnectionEvent2 arrives.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{
            new GetDBDriversMsg$Assembler(),
            new DBDriversMsg$Assembler(),
            new SetDBDriversMsg$Assembler()
    };

    private final DataFile<Collection<String>> dataFile;
    private final Logger logger;

    /**
     * The current driver list, null before actualStart. This class only ever replaces it as a
     * whole and never changes it in place.
     */
    private Collection<String> drivers;

    /**
     * Rejects a null dataFile through Assert before anything is stored or logged.
     */
    public DBDriverService(DataFile<Collection<String>> dataFile) {
        super();
        int guard = DriversFile.guardCounter;
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        this.logger = Logger.getLogger(encodedStrings[7]);
        this.logger.log(Level.INFO, encodedStrings[6]);
        this.logger.log(Level.CONFIG, encodedStrings[1] + this);
        if (AbstractEvent.flowGuard != 0) {
            guard++;
            DriversFile.guardCounter = guard;
        }
    }

    /**
     * Called once per new connection after attach has run. It routes get and set messages on that
     * connection to this service.
     */
    public void handle(ConnectionEvent2 event) {
        ConnectionContext connection = event.getConnection();
        connection.bind(GetDBDriversMsg.class, this);
        connection.bind(SetDBDriversMsg.class, this);
        BaseManagerService.registerAssemblers(connection, ASSEMBLERS);
    }

    /**
     * Hands the requester its own array copy of the names, so changing the array does not touch
     * the service's list.
     */
    public void handle(DBDriversRequestEvent event) {
        event.setDrivers(drivers.toArray(new String[drivers.size()]));
    }

    /**
     * The reply reuses the request's id so the client can pair the two, and then the request is
     * marked handled.
     */
    public void handle(GetDBDriversMsg message) {
        new DBDriversMsg(message.getConnection(), message.getId(), drivers.toArray(new String[drivers.size()])).send();
        message.setHandled();
    }

    /**
     * synchronized so concurrent set requests cannot interleave. Strict loading comes first, so a
     * list with an unloadable class is never written. Storing comes before the swap, so the field
     * changes only after the write succeeds. Any Throwable rewrites the still-current list, in
     * case storeDrivers failed after partly overwriting the file, and an error reply is sent
     * instead of OK.
     */
    public synchronized void handle(SetDBDriversMsg message) {
        List driversList = CollectionTools.list(message.getDrivers());
        try {
            initDrivers(driversList, false);
            storeDrivers(driversList);
            this.drivers = driversList;
            // Raised only after the swap, so listeners receive the new list.
            new DBDriversChangedEvent(this.context, this.drivers.toArray(new String[drivers.size()])).raise();
            BaseManagerService.sendOk(message.getConnection(), message.getId());
        } catch (Throwable e) {
            safeStoreDrivers();
            BaseManagerService.sendError(message.getConnection(), message.getId(), encodedStrings[5], e);
        } finally {
            // Runs on both paths, so the message is marked handled whether the reply was OK or an
            // error.
            message.setHandled();
        }
    }

    @Override
    public String toString() {
        return encodedStrings[9] + dataFile + encodedStrings[8] + (drivers == null ? null : Arrays.asList(drivers)) + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        int guard = DriversFile.guardCounter;
        drivers = restoreDrivers();
        initDrivers(drivers, true);
        logger.log(Level.INFO, encodedStrings[2]);
        logger.log(Level.CONFIG, encodedStrings[1] + this);
        attach();
        if (guard != 0) {
            int flow = AbstractEvent.flowGuard;
            flow++;
            AbstractEvent.flowGuard = flow;
        }
    }

    @Override
    protected void actualStop() {
        detach();
        logger.log(Level.INFO, encodedStrings[10]);
    }

    @Override
    protected void actualDispose() {
        logger.log(Level.INFO, encodedStrings[11]);
    }

    /**
     * Any read failure, such as an absent file, is logged and replaced by an empty LinkedList, so
     * the service then starts with no drivers.
     */
    private Collection<String> restoreDrivers() {
        try {
            return dataFile.read();
        } catch (Exception e) {
            logger.log(Level.WARNING, encodedStrings[4], e);
            return CollectionTools.newLinkedList();
        }
    }

    private void storeDrivers(Collection<String> drivers) throws Exception {
        dataFile.write(drivers);
    }

    /**
     * Swallows and logs a write failure so the caller's error reply can still be sent.
     */
    private void safeStoreDrivers() {
        try {
            storeDrivers(drivers);
        } catch (Exception e) {
            logger.log(Level.WARNING, encodedStrings[0], e);
        }
    }

    /**
     * Class.forName loads and initializes each named class, which for JDBC drivers normally
     * registers them with DriverManager. With safe true a missing class is only logged and the
     * loop goes on; with false the first ClassNotFoundException is rethrown and the remaining
     * entries are skipped. An empty collection does nothing.
     */
    private void initDrivers(Collection<String> drivers, boolean safe) throws ClassNotFoundException {
        int guard = DriversFile.guardCounter;
        for(String driver : drivers){
            try {
                Class.forName(driver);
            } catch (ClassNotFoundException e) {
                logger.log(Level.WARNING, encodedStrings[3] + driver, e);
                if(!safe) throw e;
            }
            if (guard != 0) break;
        }
    }

    /**
     * Binds on the service context; detach removes exactly these two bindings.
     */
    private void attach() {
        context.bind(ConnectionEvent2.class, this);
        context.bind(DBDriversRequestEvent.class, this);
    }

    private void detach() {
        context.unbind(ConnectionEvent2.class, this);
        context.unbind(DBDriversRequestEvent.class, this);
    }

    /**
     * Logger name and log texts, computed once at class initialization by passing each literal
     * through decodeChars and then decodeString.
     */
    private static final String[] encodedStrings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    // Single-character strings get an extra XOR on their only character.
    private static char[] decodeChars(String s){
        // toCharArray returns a new array, so the in-place XOR below never touches the literal.
        char[] chars = s.toCharArray();
        int shift = 78;
        if (chars.length==1) chars[0] = (char)(chars[0] ^ shift);
        return chars;
    }

    // XORs each character with a key that cycles every five positions.
    private static String decodeString(char[] chars){
        // Works in place on the array it receives. For example, index 7 gives 7 % 5 = 2 and is
        // XORed with 122. intern returns the canonical shared instance.
        char[] result = chars;
        for (int i = 0, l = result.length; l>i; i++) {
            int val;
            switch(i%5){
                case 0:{val = 33;break;}
                case 1:{val = 122;break;}
                case 2:{val = 122;break;}
                case 3:{val = 121;break;}
                default:{val = 78;}
            }
            result[i] = (char)(result[i] ^ val);
        }
        return new String(result).intern();
    }
}
