// Stand-in for the Paper API (not served here): an entity explodes.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

public class EntityExplodeEvent extends CancellableEvent {
    private final Entity entity;
    private final List<Block> blocks;

    public EntityExplodeEvent(Entity entity, List<Block> blocks) {
        this.entity = entity;
        this.blocks = blocks;
    }

    public Entity getEntity() { return entity; }
    public List<Block> blockList() { return blocks; }
}
