// Stand-in for WorldEdit (not served here): a unit of work; resume() returns the next one or null.
package com.sk89q.worldedit.function.operation;

public interface Operation {
    Operation resume();
}
