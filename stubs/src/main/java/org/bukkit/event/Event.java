// Stand-in for the Paper API (not served here): something that happens on the server.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
