package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable$VisitorBase;

/**
 * The key used to identify particular index
 */
public interface IndexKey<V extends Visitable$VisitorBase> extends Visitable<V> {

}
