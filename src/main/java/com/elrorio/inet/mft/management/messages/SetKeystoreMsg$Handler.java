/*
 * Callback that receives each SetKeystoreMsg dispatched through its accept method.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetKeystoreMsg$Handler extends EventHandler
{
    void handle(SetKeystoreMsg setKeystoreMsg);
}
