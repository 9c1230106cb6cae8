package app.listeners;

/** Names the location API that a location client is built for. */
public final class d0_2 {
    public final String name = "LocationServices.API";
}
