/*
 * Runs a listening connection service for a domain and passes optional data-port bounds to its
 * connector. The constructor reads the name, port, host, session handler and two Integer bounds
 * from a LegacyTransportInfo, checks them and subscribes to the domain's start and stop events. On
 * DomainStartedEvent it builds a PassiveSocketConnector with those bounds, runs a
 * SessionConnectionTask on a daemon thread and fires a ServiceStartEvent reporting success or
 * failure. On DomainStoppedEvent it cancels and clears the task, then fires a NotifyEvent and a
 * ServiceStopEvent. Both handlers synchronize on this object and share the connectionTask field.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.SessionConnectionTask;
import com.elrorio.inet.NotifyEvent;
import com.elrorio.inet.SessionHandler;
import com.elrorio.inet.mft.common.ClientEventListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ServiceEventListener;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.util.logging.Level;

public class PortRangePassiveSocketService extends BaseService implements ServiceEventListener, ClientEventListener {

    public static int counter;

    /**
     * Context owned by this service. The session handler and connection task share it, and the
     * stop path fires NotifyEvent on it.
     */
    private final EventContext eventContext = new CommonEventContext();
    private final String address;
    private final int port;
    private final String bindAddress;
    private final SessionHandler connectionSettings;
    /**
     * Boxed Integers, so either bound may be null. They are forwarded unchanged as the connector's
     * last two arguments.
     */
    private final Integer dataPortMin;
    private final Integer dataPortMax;
    /**
     * Non-null only while a listener is running. It is guarded by this object's monitor.
     */
    private ConnectionTask connectionTask;
    private static final String[] strings;

    public PortRangePassiveSocketService(Domain domain, LegacyTransportInfo info) {
        super(domain);
        int count = counter;
        address = info.getName();
        Assert.notNull(address);
        port = info.getPort();
        // The range is inclusive from 1 to 65535, so 0 fails the check.
        Assert.inRangeInclusive(port, 1L, 65535L, strings[1]);
        bindAddress = info.getHost();
        // Unlike PassiveSocketService, the host is also checked for null here.
        Assert.notNull(bindAddress);

        // The handler is built on this service's own context, so sessions and the stop
        // notification share it.
        connectionSettings = info.getSession(eventContext);

        Assert.notNull(connectionSettings);

        dataPortMin = info.getMaxSessions();
        dataPortMax = info.getIdleTimeout();

        logger.log(Level.INFO, strings[0] +
                this.domain);
        // Subscribing last means a start event delivered at once finds every field assigned.
        bindEvents();
        if (count != 0) {
            AbstractEvent.counter++;
        }
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {}

    public void writeSettings(LegacyTransportSettings transportSettings) {
        transportSettings.setPath(address);
        transportSettings.setPort(port);
        transportSettings.setPassword(bindAddress);
        transportSettings.setListener(connectionSettings);
    }

    public synchronized void handle(DomainStartedEvent event) {
        // A start event while a task already exists is ignored.
        if (connectionTask != null) {
            return;
        }
        try {
            // The configured bounds go straight to the connector, and no ordering between them is
            // checked in this class.
            final PassiveSocketConnector connector = new PassiveSocketConnector(address, port, dataPortMin, dataPortMax);
            connectionTask = new SessionConnectionTask(connector, eventContext, new MultiThreadedExecutor(true));
            final Thread thread = new Thread(connectionTask);
            // A daemon thread does not by itself keep the JVM running.
            thread.setDaemon(true);
            thread.start();
            // The success event uses the address reported by the connector.
            new ServiceStartEvent(domain, toString(), connectionTask.getConnector().getAddress(), port, true).fire();
        } catch (Throwable e) {
            // Any failure is logged and announced as a start event with success false, carrying
            // the configured address.
            logger.log(
                    Level.WARNING,
                    strings[2],
                    e
            );
            new ServiceStartEvent(domain, toString(), address, port, false).fire();
        }
    }

    public synchronized void handle(DomainStoppedEvent event) {
        if (connectionTask == null) {
            return;
        }
        try {
            // The address is captured before the task is cancelled and the field set to null.
            final String address = connectionTask.getConnector().getAddress();
            connectionTask.cancel();
            // Clearing the field lets a later start event create a fresh listener.
            connectionTask = null;
            // Notification goes out on the service's own context, reaching the sessions created
            // with it.
            new NotifyEvent(eventContext).fire();
            new ServiceStopEvent(domain, this.toString(), address, port).fire();
        } catch (Throwable e) {
            // Stop failures are only logged, and no ServiceStopEvent is fired in that case.
            logger.log(Level.WARNING, strings[4], e);
        }
    }

    @Override
    public String toString() {
        // This is used as the service name in events. Address and port are joined directly, so
        // "ftp" and 2121 give the prefix followed by "ftp2121".
        return strings[3] + address + "" + port;
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(DomainStartedEvent.class, this);
        domain.bind(DomainStoppedEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        // Removes subscriptions in the reverse of bindEvents, own bindings before the base ones.
        domain.unbind(DomainStartedEvent.class, this);
        domain.unbind(DomainStoppedEvent.class, this);
        super.unbindEvents();
    }

    // First step of decoding the obfuscated string constants.
    private static char[] toCharArrayDE(String st) {
        char[] charArray = st.toCharArray();
        // A single-character input gets an extra XOR with this class's own fixed value. Longer
        // inputs are returned unchanged.
        if (charArray.length == 1) charArray[0] = (char) (charArray[0] ^ 0x43);
        return charArray;
    }

    // Second step: XOR with a repeating five-value key.
    static private String DEdecrypt(char[] c){
        for (int i = 0, length = c.length; i < length; i++){
            // Index modulo 5 selects the key slot, so index 6 uses slot 1. This class's key values
            // differ from PassiveSocketService's.
            switch (i%5){
                case 0:c[i] ^= (char)71; break;
                case 1:c[i] ^= (char)52; break;
                case 2:c[i] ^= (char)56; break;
                case 3:c[i] ^= (char)71; break;
                default:c[i] ^= (char)67;
            }
        }
        return new String(c).intern();
    }

    static {
        // Index use: 0 is the startup log prefix, 1 the port-check message, 2 the start warning, 3
        // the toString prefix and 4 the stop warning.
        strings = new String[]{
                DEdecrypt(toCharArrayDE("")),
                DEdecrypt(toCharArrayDE("")),
                DEdecrypt(toCharArrayDE("")),
                DEdecrypt(toCharArrayDE("")),
                DEdecrypt(toCharArrayDE(""))
        };

    }

}
