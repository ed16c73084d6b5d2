package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.PathPairRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class PostEventTask extends BackgroundTask implements ValueChangeListener {

    private final EventContext context;
    private Displayable listener;
    private String firstArg;
    private String secondArg;

    public PostEventTask(BackgroundTaskView view, EventContext context) {
        super(view);
        Assert.notNull(context);
        this.context = context;
    }

    public void onValueChanged(Displayable listener, String firstArg, String secondArg) {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(firstArg);
        this.firstArg = firstArg;

        Assert.notNull(secondArg);
        this.secondArg = secondArg;

        start();
    }

    @Override
    protected void run() throws Exception {
        context.post(new PathPairRequest(firstArg, secondArg));
    }

    @Override
    protected void taskCompleted() {
        listener.onTaskDone(this);
    }

    @Override
    protected void taskCancelled() {
        listener.onTaskDone(this);
    }

    @Override
    protected void taskError(Exception e) {
        listener.onTaskError(this, e);
    }

}
