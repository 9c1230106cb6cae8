package sdk;

/** The names under which the refresh tokens of the Facebook and Instagram logins are kept. */
public interface TokenKeyProvider {
    String getTokenKey();

    String getIgTokenKey();
}
