/*
 * Maps one VfsFile to a WebFileInfo; SearchMessageHandler uses it with TransformIterator to build
 * the results list.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.WebFileInfo;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.functor.UnaryFunction;

public class SearchMessageHandler$FileInfoGenerator extends UnaryFunction<VfsFile, WebFileInfo> {
    @Override
    public WebFileInfo evaluate(VfsFile vfsFile) {
        return new WebFileInfo(vfsFile);
    }
}
