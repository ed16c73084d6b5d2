/*
 * Immutable pair of a document's virtual path and logical name. Both values are checked with
 * Assert.isValidString before they are stored, so a constructed token carries only values that
 * passed that check.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.tokens.Token;
import com.elrorio.util.Assert;

class DocumentToken implements Token {

    private final String virtualPath;
    private final String logicalName;

    DocumentToken(String virtualPath, String logicalName) {
        Assert.isValidString(virtualPath);
        this.virtualPath = virtualPath;

        Assert.isValidString(logicalName);
        this.logicalName = logicalName;
    }

    public String getVirtualPath() {
        return virtualPath;
    }

    public String getLogicalName() {
        return logicalName;
    }

}
