/*
 * Wraps a management service-replacement request as a Callable and hands it to VisualCallable so
 * it runs under a visual long-task view. It reports progress 0 before the request and 100 after
 * it. The single-view run overload passes the same LongTaskView both as progress listener and as
 * display view.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressListener;
import com.elrorio.util.gui.tools.longtask.VisualCallable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class ReplaceServiceTask implements Callable<com.elrorio.inet.mft.management.ReplaceServiceTask> {
    private com.elrorio.inet.mft.management.ReplaceServiceTask request;
    private final ProgressListener listener;

    public static com.elrorio.inet.mft.management.ReplaceServiceTask run(com.elrorio.inet.mft.management.ReplaceServiceTask request,
                                                                        ProgressListener listener,
                                                                        VisualCallable.View view
    ) throws ExecutionException, CancellationException {
        return VisualCallable.call(new ReplaceServiceTask(request, listener), view);
    }

    public static com.elrorio.inet.mft.management.ReplaceServiceTask run(com.elrorio.inet.mft.management.ReplaceServiceTask request,
                                                                        LongTaskView view
    ) throws ExecutionException, CancellationException {
        return run(request, view, view);
    }

    public ReplaceServiceTask(com.elrorio.inet.mft.management.ReplaceServiceTask request,
                              ProgressListener listener) {
        Assert.notNull(request);
        this.request = request;

        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * The request runs synchronously in whichever thread VisualCallable calls this from. Progress
     * reaches 100 even when the request failed; a recorded failure is then rethrown wrapped in a
     * plain Exception.
     */
    public com.elrorio.inet.mft.management.ReplaceServiceTask call() throws Exception {
        listener.setProgress(0);

        request.run();

        listener.setProgress(100);

        if (request.getFailure() != null) {
            throw new Exception(request.getFailure());
        }

        // On success, the same request object passed to the constructor is returned.
        return request;
    }
}
