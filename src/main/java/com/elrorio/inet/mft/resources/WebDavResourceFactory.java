package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Answers {@link CreateResourceRequest} for {@link WebDavResourceDescriptor}s. The tree holds no WebDAV
 * client that offers the remote file system ({@link com.elrorio.RemoteFileSystem}) a
 * {@link FileTransferResource} runs on, so the request fails with a {@link CreateResourceRequest.CreationException}
 * naming the resource.
 */
public class WebDavResourceFactory implements CreateResourceRequestHandler {

    private final EventContext context;

    public WebDavResourceFactory(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.context.bind(CreateResourceRequest.class, this);
    }

    public void handle(CreateResourceRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        if (!(descriptor instanceof WebDavResourceDescriptor))
            return;

        request.setError(new CreateResourceRequest.CreationException(descriptor.getName()));
    }
}
