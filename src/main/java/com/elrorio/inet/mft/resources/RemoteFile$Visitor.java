/*
 * Visitor callback for RemoteFile: RemoteFile.accept passes the file to handle and returns
 * whatever handle returns.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

public interface RemoteFile$Visitor extends Visitable$VisitorBase {
    Object handle(RemoteFile remoteFile) throws Visitable$VisitorException;
}
