/*
 * Base for FTP events: an EventObject with a source, plus visitor-style dispatch through accept.
 */
package com.elrorio.inet.ftp2;

import java.util.EventObject;

public abstract class FtpEvent extends EventObject {
    protected FtpEvent(Object source) {
        super(source);
    }

    public abstract void accept(EventVisitor eventVisitor);
}
