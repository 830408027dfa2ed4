/*
 * Holds two process-wide session token strings in static fields. Both are null until set, and only
 * the secondary token has a getter.
 */
package app.session;

public class SessionTokens {
    private static String primaryToken;
    private static String secondaryToken;

    public static String getSecondaryToken() {
        return secondaryToken;
    }

    public static void setPrimaryToken(String token) {
        SessionTokens.primaryToken = token;
    }

    public static void setSecondaryToken(String token) {
        SessionTokens.secondaryToken = token;
    }
}
