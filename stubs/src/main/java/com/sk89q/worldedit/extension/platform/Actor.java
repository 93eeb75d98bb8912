// Stand-in for WorldEdit (not served here): someone who uses WorldEdit, known by UUID.
package com.sk89q.worldedit.extension.platform;

import java.util.UUID;

public interface Actor {
    UUID getUniqueId();
}
