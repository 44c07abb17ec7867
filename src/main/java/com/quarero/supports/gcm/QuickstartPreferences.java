/*
 * Holds two string constants that name a registration-complete flag and a token-sent flag.
 */
package com.quarero.supports.gcm;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
