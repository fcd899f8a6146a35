/*
 * Both values are set once in the constructor and never change afterwards; the class only stores
 * and returns them and checks neither for null.
 */
package com.xtremelabs.utilities.network;

/**
 * User name and password for HTTP basic authentication.
 */
public class Credentials {
    private final String user;
    private final String password;

    public Credentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
