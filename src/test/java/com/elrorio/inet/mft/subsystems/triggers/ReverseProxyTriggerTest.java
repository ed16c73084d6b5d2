package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.FtpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.FtpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * J49: a trigger set on "remote resource updated" runs when the domain's resource service fires the
 * update of an FTP remote resource (the event is fired as its FTP kind).
 */
public class ReverseProxyTriggerTest {

    @Test
    public void triggerOnResourceUpdateRunsForFtpResource() throws Exception {
        Domain domain = new Domain(new CommonEventContext("server"), "domain", "");
        Trigger trigger = new Trigger("t", "", ReverseProxyUpdatedEvent.class, new UnaryFunction<ExpressionContext, Object>() {
            @Override
            public Object evaluate(ExpressionContext argument) {
                return Boolean.TRUE;
            }
        }, new ActionContext[0], false, true);
        RecordingExecutor executor = new RecordingExecutor();
        TriggerService service = new TriggerService(domain, new ExpressionContextFactory() {
            public ExpressionContext create(Object object) {
                return null;
            }
        }, new ValueFactory() {
            public Object create(Class valueType, String valueTemplate, ExpressionContext expressionContext) {
                return null;
            }
        }, executor, new Trigger[] {trigger});
        service.start(domain);

        new FtpReverseProxyUpdatedEvent(domain, new FtpResourceDescriptor()).fire();
        assertEquals(1, executor.tasks.size());

        new FtpReverseProxyDeletedEvent(domain, new FtpResourceDescriptor()).fire();
        assertEquals(1, executor.tasks.size());

        service.stop();
        new FtpReverseProxyUpdatedEvent(domain, new FtpResourceDescriptor()).fire();
        assertEquals(1, executor.tasks.size());
    }

    private static final class RecordingExecutor extends AbstractExecutorService {
        final List<Runnable> tasks = new ArrayList<Runnable>();

        public void execute(Runnable command) {
            tasks.add(command);
        }

        public void shutdown() {
        }

        public List<Runnable> shutdownNow() {
            return tasks;
        }

        public boolean isShutdown() {
            return false;
        }

        public boolean isTerminated() {
            return false;
        }

        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return true;
        }
    }
}
