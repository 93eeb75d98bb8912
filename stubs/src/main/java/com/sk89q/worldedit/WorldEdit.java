// Stand-in for WorldEdit (not served here): the WorldEdit singleton.
package com.sk89q.worldedit;

import com.sk89q.worldedit.session.SessionManager;
import com.sk89q.worldedit.world.World;

public final class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();
    private final SessionManager sessionManager = new SessionManager();

    private WorldEdit() {}

    public static WorldEdit getInstance() { return INSTANCE; }

    public SessionManager getSessionManager() { return sessionManager; }

    /**
     * Sessions here write into the world at once, while WorldEdit's may buffer changes until
     * flushed.
     */
    public EditSession newEditSession(World world) { return new EditSession(world); }
}
