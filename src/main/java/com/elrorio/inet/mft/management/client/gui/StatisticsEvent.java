/*
 * Carries statistics for a named profile to listeners. fire walks the registered handlers, and
 * accept casts each one to StatisticsListener, so any handler that is reached must implement that
 * interface or a ClassCastException follows.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StatisticsEvent extends AbstractEvent {
    private final String profileName;
    private final Statistics statistics;

    public StatisticsEvent(EventContext context, String profileName, Statistics statistics) {
        super(context);
        // While AccountTemplatesEvent.countEvents is true, each construction adds one to the
        // shared AbstractEvent.eventCount.
        boolean counting = AccountTemplatesEvent.countEvents;
        Assert.notNull(profileName);
        this.profileName = profileName;
        Assert.notNull(statistics);
        this.statistics = statistics;
        if (counting) {
            int count = AbstractEvent.eventCount;
            count++;
            AbstractEvent.eventCount = count;
        }
    }

    /**
     * Returns the profile name, not a name for the event itself.
     */
    public String getName() {
        return profileName;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StatisticsListener) handler).onStatistics(this);
    }
}
