package com.elrorio.inet.config;

import java.security.KeyPair;

/**
 * Whom an SSH client authenticates as: user name, password and, for public key
 * authentication, the key pair.
 */
public class ClientConfig {
    private String user;
    private String password;
    private KeyPair keyPair;

    public ClientConfig(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public ClientConfig(ClientConfig other) {
        this.user = other.user;
        this.password = other.password;
        this.keyPair = other.keyPair;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }
}
