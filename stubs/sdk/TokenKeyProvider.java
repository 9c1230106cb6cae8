// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package sdk;

/** The names under which the refresh tokens of the Facebook and Instagram logins are kept. */
public interface TokenKeyProvider {
    String getTokenKey();

    String getIgTokenKey();
}
