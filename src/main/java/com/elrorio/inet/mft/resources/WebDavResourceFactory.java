package com.elrorio.inet.mft.resources;

import com.elrorio.RemoteFileSystem;
import com.elrorio.WebDavSession;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers {@link CreateResourceRequest} for {@link WebDavResourceDescriptor}s: connects a WebDAV session
 * ({@link WebDavSession}) to the described folder, with the descriptor's host, port, path, domain, login and
 * SSL setting, logging to a new file in its log directory if it names one, and answers with a
 * {@link FileTransferResource}; a failure answers with a {@link CreateResourceRequest.CreationException}.
 */
public class WebDavResourceFactory implements CreateResourceRequestHandler {

    private final EventContext context;
    private final Logger logger;

    public WebDavResourceFactory(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.logger = Logger.getLogger(WebDavResourceFactory.class.getName());

        this.context.bind(CreateResourceRequest.class, this);
    }

    public void handle(CreateResourceRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        if (!(descriptor instanceof WebDavResourceDescriptor))
            return;

        RemoteFileSystem fileTransfer = null;
        try {
            WebDavResourceDescriptor webDav = (WebDavResourceDescriptor)descriptor;
            fileTransfer = new WebDavSession(webDav.getHost(), webDav.getPort(), webDav.getPath(), webDav.getDomain(), webDav.getUsername(), webDav.getPassword(), webDav.getUseSsl());
            SftpResourceFactory.setupLogging(fileTransfer, webDav, logger);
            fileTransfer.connect();

            request.setResource(new FileTransferResource(descriptor, fileTransfer));
        } catch (Throwable e) {
            logger.log(Level.WARNING, descriptor.getName(), e);
            SftpResourceFactory.closeLogging(fileTransfer);
            request.setError(new CreateResourceRequest.CreationException(e));
        }
    }
}
