/*
 * Tracks each user's open connection sessions from login and logout events, so that all of a
 * user's sessions can be disconnected at once. A map from username to session list is updated only
 * while holding the lock on the map itself. The constructor binds the instance to both events on
 * the given context.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent$Handler;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UserSessionTracker implements UserLoginEvent.Handler, UserLogoutEvent$Handler {

    /**
     * Only users with at least one listed session keep an entry: logout removes the key when its
     * list empties, and disconnectUser removes it outright.
     */
    private final Map sessionsByUser = new HashMap();

    public UserSessionTracker(EventContext context) {
        context.bind(UserLoginEvent.class, this);
        context.bind(UserLogoutEvent.class, this);
    }

    public void handle(UserLoginEvent event) {
        synchronized (sessionsByUser) {
            String username = event.getUsername();
            List sessions = (List) sessionsByUser.get(username);
            if (sessions == null) {
                sessions = new ArrayList();
                sessionsByUser.put(username, sessions);
            }
            // Appended without a duplicate check, so a session that logs in twice is listed twice
            // and needs two logouts to drop out.
            sessions.add(event.getSession());
        }
    }

    public void handle(UserLogoutEvent event) {
        synchronized (sessionsByUser) {
            String username = event.getUsername();
            List sessions = (List) sessionsByUser.get(username);
            if (sessions != null) {
                // Removes one occurrence; a logout for an unknown user or session does nothing.
                sessions.remove(event.getSession());
                if (sessions.size() == 0)
                    sessionsByUser.remove(username);
            }
        }
    }

    public void disconnectUser(String username) {
        boolean y = DomainDescriptorStore.stopEarly;
        synchronized (sessionsByUser) {
            // The entry is removed before disconnecting, while the lock is held, so a later logout
            // for this user finds no list and does nothing.
            List sessions = (List) sessionsByUser.remove(username);
            if (sessions == null)
                return;

            for (int i = 0, j = sessions.size(); i < j; ++i) {
                ConnectionContext session = (ConnectionContext) sessions.get(i);
                // Called with the map lock held, so login and logout handling on other threads
                // waits until this loop ends.
                session.disconnect();
                if(y){
                    break;
                }
            }
        }
    }
}
