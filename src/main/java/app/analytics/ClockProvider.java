package app.analytics;

import java.time.Clock;

/** Gives the clock that time stamps are taken from. */
public interface ClockProvider {
    Clock getClock();
}
