/*
 * Pairs a token with an absolute expiry time in epoch milliseconds and checks it against the
 * current clock and a per-key validity limit.
 */
package app.core;

public class TimedToken {
    public String token;
    public long expiryTime;

    public TimedToken(String token, long expiryTime) {
        this.token = token;
        this.expiryTime = expiryTime;
    }

    public boolean isValid(String tokenDefaultKey) {
        long currentLocalTimeMillis = System.currentTimeMillis();

        if(currentLocalTimeMillis >= expiryTime) {
            IdLogger.logDebug("invalid");
            return false;
        }

        // Expiry is still ahead at this point, so the difference is the remaining time. For
        // example, two hours left against a one-hour limit from TokenSettings.getValidity is
        // rejected.
        long validityPeriod = Math.abs(expiryTime - currentLocalTimeMillis);
        if (validityPeriod > TokenSettings.getValidity(tokenDefaultKey)) {
            IdLogger.logDebug("invalid");
            return false;
        }
        return true;
    }
}
