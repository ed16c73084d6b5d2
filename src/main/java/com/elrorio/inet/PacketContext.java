/*
 * Exposes a packet's version number together with its headers, trailer and status objects.
 */
package com.elrorio.inet;

public interface PacketContext {
    int getVersion();

    NamedResponder getHeaders();

    RequestExecutor getTrailer();

    ReplyValidator getStatus();
}
