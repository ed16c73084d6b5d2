// Stand-in for the install4j runtime's base of script classes: the installer host calls evaluate with the
// script's arguments (context, action or screen, form objects).
package com.install4j.runtime.installer.helper;

public abstract class Script {

    protected abstract Object evaluate(Object[] args) throws Exception;
}
