// Stand-in for WorldEdit (not served here): a player's session (selection and clipboard).
package com.sk89q.worldedit;

import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.World;

public class LocalSession {
    private World selectionWorld;
    private Region selection;
    private volatile ClipboardHolder clipboard;

    public synchronized Region getSelection(World world) {
        return world != null && world.equals(selectionWorld) ? selection : null;
    }

    public synchronized void setSelection(World world, Region region) {
        this.selectionWorld = region == null ? null : world;
        this.selection = region;
    }

    /**
     * Returns null when no clipboard is set, unlike WorldEdit, which throws
     * EmptyClipboardException.
     */
    public ClipboardHolder getClipboard() { return clipboard; }

    public void setClipboard(ClipboardHolder clipboard) { this.clipboard = clipboard; }
}
