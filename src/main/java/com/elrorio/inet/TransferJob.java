/*
 * Contract for a named Task that can be cloned, exposing its kind and options, whether it is
 * active or paused, a description, the last error, and a public clone.
 */
package com.elrorio.inet;

import com.elrorio.inet.config.ClientConfig;
import com.elrorio.util.task.Task;

public interface TransferJob extends Task, Cloneable
{
    ClientConfig getKind();

    void setKind(ClientConfig aKind);

    String getName2();

    void setName(String aName);

    EncryptedConnection getOptions();

    void setOptions(EncryptedConnection im);

    boolean isActive();

    boolean isPaused();

    String getDescription();

    Throwable getError();

    Object clone();
}
