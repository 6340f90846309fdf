package com.selnenia.kace.k1mobile.preferences;

import android.annotation.SuppressLint;

import com.selnenia.kace.common.domain.Entity;

/**
 * Class to hold the login credentials for a server.
 */
public class LoginCredentials extends Entity {

    @SuppressWarnings("hiding")
    private static final long serialVersionUID = 1L;

    /**
     * The server name containing schema.
     */
    public String server;

    /**
     * If the SSL setting is enabled for the server.
     */
    public boolean ssl;

    /**
     * The name of the user.
     */
    public String user;

    /**
     * The user's password.
     */
    public String pass;

    /**
     * The organization name, which can be null.
     */
    public String organization;

    /**
     * The organization id, 1 by default unless overwritten.
     */
    public Long organizationId = 1L;

    /**
    * The device serial number .
    */
    public String serialNumber;

    /**
     * Equality compares server, user and organization. hashCode instead uses the serial number,
     * user and organization id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        // Matching just against the server, user and organization.
        LoginCredentials other = (LoginCredentials) obj;
        return objectsEqual(server, other.server)
                && objectsEqual(user, other.user)
                && objectsEqual(organization, other.organization);
    }

    /**
     * Get the key used to refer to this credential.
     *
     * @return key, in the form of [serialNumber][user][orgId].
     */
    @SuppressLint("DefaultLocale")
    public String getCredentialKey() {
        // Throws NullPointerException if serialNumber or user is null. Both are lower-cased so
        // that the key ignores case, e.g. "ABC" + "Bob" + 1 gives "abcbob1".
        String key= serialNumber.toLowerCase() + user.toLowerCase();
        return key + organizationId;
    }

    @Override
    public int hashCode() {
        return getCredentialKey().hashCode();
    }

}
