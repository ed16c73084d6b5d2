package com.elrorio.inet;

public interface ChannelRequestNames {

    String EMPTY_NAME = "";
    String X11_REQUEST = "x11-req";
    String ENV_REQUEST = "env";
    String SHELL_REQUEST = "shell";
    String EXEC_REQUEST = "exec";
    String SUBSYSTEM_REQUEST = "subsystem";
    String WINDOW_CHANGE_REQUEST = "window-change";
    String EMPTY_TEXT = "";
    String SIGNAL_REQUEST = "signal";
}
