package com.elrorio.inet.mft.resources;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.resources.ResourceDescriptor;

import org.junit.Test;

/**
 * A domain's resource service, whose list of resources is read and changed from several threads.
 */
public class ResourceServiceTest {

    @Test
    public void listingWaitsWhileTheResourcesAreChanged() throws Exception {
        final Domain domain = new Domain(new CommonEventContext("server"), "domain", "");
        ResourceService service = new ResourceService(domain, new ResourceService$Importer() {
            public ResourceDescriptor[] getDescriptors() {
                return new ResourceDescriptor[0];
            }
        });
        Thread lister = new Thread() {
            public void run() {
                try {
                    new GetResourcesRequest(domain).fire();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        synchronized (service) { // as an add or a delete holds it
            lister.start();
            while (lister.getState() != Thread.State.BLOCKED && lister.getState() != Thread.State.TERMINATED)
                Thread.sleep(10);
            assertEquals(Thread.State.BLOCKED, lister.getState());
        }
        lister.join();
    }
}
