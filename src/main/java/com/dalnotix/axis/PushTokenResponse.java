/*
 * Holds a push token; toString prints it followed by a trailing separator.
 */
package com.dalnotix.axis;

public class PushTokenResponse {
    public String token;

    @Override
    public String toString() {
        return "token=" + token
                + ", ";
    }

}
