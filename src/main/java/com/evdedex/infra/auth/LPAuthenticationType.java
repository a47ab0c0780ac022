/*
 * Two values, read back through LPAuthenticationParams.getAuthType.
 */
package com.evdedex.infra.auth;

/** Whether the conversation's user is authenticated by the host app's JWT. */
public enum LPAuthenticationType {
    AUTH,
    UN_AUTH
}
