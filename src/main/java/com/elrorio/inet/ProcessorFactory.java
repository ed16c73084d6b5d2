package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Picks the SFTP request helpers (path, attributes, status) of a protocol version
 * from the {@link PacketContext} registered for it.
 */
public class ProcessorFactory {
    private final PacketContext[] contexts;

    public ProcessorFactory(PacketContext[] contexts) {
        Assert.notNull(contexts);
        this.contexts = (PacketContext[]) contexts.clone();
    }

    private PacketContext getContext(int version) {
        for (int i = 0; i < contexts.length; i++) {
            if (contexts[i].getVersion() == version) {
                return contexts[i];
            }
        }
        throw new IllegalArgumentException(String.valueOf(version));
    }

    public NamedResponder getResponder(int version) {
        return getContext(version).getHeaders();
    }

    public RequestExecutor getExecutor(int version) {
        return getContext(version).getTrailer();
    }

    public ReplyValidator getValidator(int version) {
        return getContext(version).getStatus();
    }
}
