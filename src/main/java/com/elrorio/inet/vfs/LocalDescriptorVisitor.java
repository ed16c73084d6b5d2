package com.elrorio.inet.vfs;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

public interface LocalDescriptorVisitor extends Visitable$VisitorBase {
    Object handle(VirtualLocalFileDescriptor descriptor) throws Visitable$VisitorException;
}
