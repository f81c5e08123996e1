package com.google.android.gms.games;

/**
 * Stand-in for the Google sign-in and Play Games services (outside this project, not rebuilt).
 * The process starts signed out; signIn signs in as one test account. Achievements can be shown
 * only while signed in, and nothing is drawn for them.
 */
public final class PlayGamesStandIn {
    public static final String TEST_ACCOUNT_ID = "test-player";

    private static String accountId;

    private PlayGamesStandIn() {}

    public static boolean isSignedIn() {
        return accountId != null;
    }

    public static String signIn() {
        accountId = TEST_ACCOUNT_ID;
        return accountId;
    }

    /** Returns whether the achievements could be shown. */
    public static boolean showAchievements() {
        return isSignedIn();
    }
}
