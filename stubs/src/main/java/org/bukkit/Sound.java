// Stand-in for the Paper API (not served here): the sounds that the plug-in plays.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, MUSIC_DISC_CHIRP, MUSIC_DISC_MELLOHI, MUSIC_DISC_FAR, MUSIC_DISC_CAT, MUSIC_DISC_PIGSTEP,
    BLOCK_BEACON_POWER_SELECT, BLOCK_NOTE_BLOCK_PLING, ENTITY_PLAYER_LEVELUP
}
