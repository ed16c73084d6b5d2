/*
 * Runs an IndexingTask through BackgroundTask and forwards the task's outcome to the
 * IndexingStarter listener. startIndexing stores the listener before calling start(). The three
 * outcome hooks dereference that field, so it must be set first. A later call replaces the stored
 * listener.
 */
package com.elrorio.inet.mft.subsystems.searching.gui;

import com.elrorio.inet.mft.management.IndexingTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualIndexingStarter extends BackgroundTask implements IndexingStarter {

    /**
     * Shared event context, asserted non-null. A new IndexingTask receives it on each run.
     */
    private final EventContext context;

    private Listener listener;

    public VisualIndexingStarter(BackgroundTaskView view, EventContext context) {

        super(view);

        Assert.notNull(context);

        this.context = context;
    }

    public void startIndexing(Listener listener) {

        Assert.notNull(listener);

        // Must precede start() so that the outcome hooks see this listener.
        this.listener = listener;
        start();
    }

    protected void run() throws Exception {

        // A fresh IndexingTask is created on each run. Any exception it throws propagates out of
        // run.
        new IndexingTask(context).run();
    }

    protected void taskCompleted() {

        listener.onCompleted(this);
    }

    protected void taskCancelled() {

        listener.onCancelled(this);
    }

    protected void taskError(Exception ex) {

        listener.onError(this, ex);
    }
}
