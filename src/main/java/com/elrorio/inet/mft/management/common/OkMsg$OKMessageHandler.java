/*
 * Handler contract for OkMsg that also receives the MessageChannel it arrived on.
 */
package com.elrorio.inet.mft.management.common;

public interface OkMsg$OKMessageHandler extends ManagerMsg$MessageHandler {

    void handle(OkMsg okMsg, MessageChannel channel) throws Exception;

}
