/*
 * Channel-aware handler that ErrorMsg.accept casts to and calls.
 */
package com.elrorio.inet.mft.management.common;

public interface ErrorMsg$ErrorMessageHandler extends ManagerMsg$MessageHandler {

    public void handle(ErrorMsg msg, MessageChannel channel) throws Exception;

}
