// Stand-in for the Paper API (not served here): a player teleports.
package org.bukkit.event.player;

/**
 * This stub holds only the cause enum with three causes; in Paper, PlayerTeleportEvent is a
 * cancellable move event.
 */
public final class PlayerTeleportEvent {
    private PlayerTeleportEvent() {}

    public enum TeleportCause { PLUGIN, COMMAND, UNKNOWN }
}
