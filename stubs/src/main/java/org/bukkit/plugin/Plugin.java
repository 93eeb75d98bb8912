// Stand-in for the Paper API (not served here): a plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    Logger getLogger();
    Server getServer();
    File getDataFolder();
    boolean isEnabled();
    void onEnable();
    void onDisable();
}
