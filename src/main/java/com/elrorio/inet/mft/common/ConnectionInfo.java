package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;

public interface ConnectionInfo {

    EventContext getContext();

    String getName();

    String getHost();

    String getPath();

    String getLocation();
}
