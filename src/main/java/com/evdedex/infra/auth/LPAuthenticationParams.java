/*
 * The type is fixed at construction; the JWT is the one mutable field and stays null until
 * setHostAppJWT is called.
 */
package com.evdedex.infra.auth;

/** How the conversation's user is authenticated: the type and, for AUTH, the host app's JWT. */
public class LPAuthenticationParams {

    private final LPAuthenticationType authType;
    /**
     * Nothing checks this against authType: an UN_AUTH instance can hold a JWT, and an AUTH one
     * can have none.
     */
    private String hostAppJWT;

    public LPAuthenticationParams(LPAuthenticationType authType) {
        this.authType = authType;
    }

    public LPAuthenticationType getAuthType() {
        return authType;
    }

    public String getHostAppJWT() {
        return hostAppJWT;
    }

    public void setHostAppJWT(String hostAppJWT) {
        this.hostAppJWT = hostAppJWT;
    }
}
