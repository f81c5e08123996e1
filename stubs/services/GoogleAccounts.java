package services;

import java.util.UUID;

/**
 * Stand-in for Google sign-in, which is not part of the project. Signing in always gives the same
 * test account, with a fresh id token each time; signing out forgets it.
 */
public final class GoogleAccounts {
    public static final String TEST_ACCOUNT = "tester@example.test";

    private static String idToken;

    /** Returns the signed-in account's id token. */
    public static synchronized String signIn() {
        idToken = "id-token-" + UUID.randomUUID();
        return idToken;
    }

    /** The id token of the signed-in account, or null. */
    public static synchronized String getIdToken() {
        return idToken;
    }

    public static synchronized void signOut() {
        idToken = null;
    }
}
