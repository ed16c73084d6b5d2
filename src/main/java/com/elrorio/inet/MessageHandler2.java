/*
 * Event handler callback that receives an EncryptedConfig through handleResult.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageHandler2 extends EventHandler {

    void handleResult(EncryptedConfig encryptedConfig);

}
