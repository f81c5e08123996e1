package services;

import java.util.UUID;

/**
 * Stand-in for Google sign-in and the Play Games services, which are not part of the project. The
 * process starts signed out; signing in always gives the same test account, with a fresh id token
 * each time; signing out forgets it. Achievements can be shown only while signed in (nothing is drawn).
 */
public final class GoogleAccounts {
    public static final String TEST_ACCOUNT = "tester@example.test";

    private static String idToken;

    /** Returns the signed-in account's id token. */
    public static synchronized String signIn() {
        // This token is random local text, whereas Google issues id tokens as signed JWTs from its
        // servers.
        idToken = "id-token-" + UUID.randomUUID();
        return idToken;
    }

    /** The id token of the signed-in account, or null. */
    public static synchronized String getIdToken() {
        return idToken;
    }

    public static synchronized boolean isSignedIn() {
        return idToken != null;
    }

    /** Returns whether the achievements could be shown. */
    public static boolean showAchievements() {
        return isSignedIn();
    }

    public static synchronized void signOut() {
        idToken = null;
    }
}
