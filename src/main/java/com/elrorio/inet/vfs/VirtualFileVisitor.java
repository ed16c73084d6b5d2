package com.elrorio.inet.vfs;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

public interface VirtualFileVisitor extends Visitable$VisitorBase {
    Object visit(LocalVirtualFile file) throws Visitable$VisitorException;
}
