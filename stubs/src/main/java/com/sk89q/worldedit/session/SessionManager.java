// Stand-in for WorldEdit (not served here): keeps one LocalSession per actor UUID.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.extension.platform.Actor;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {
    private final Map<UUID, LocalSession> sessions = new ConcurrentHashMap<>();

    public LocalSession get(Actor actor) {
        return sessions.computeIfAbsent(actor.getUniqueId(), id -> new LocalSession());
    }
}
