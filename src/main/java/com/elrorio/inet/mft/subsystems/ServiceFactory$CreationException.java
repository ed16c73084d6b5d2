package com.elrorio.inet.mft.subsystems;

public class ServiceFactory$CreationException extends Exception {

    public ServiceFactory$CreationException(Throwable cause) {
        super(cause);
    }
}
