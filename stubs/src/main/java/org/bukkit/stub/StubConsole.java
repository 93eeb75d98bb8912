// Stand-in for the Paper server (the host, not served here): the server console; what it is sent is printed and kept.
package org.bukkit.stub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.permissions.Permission;

public class StubConsole implements ConsoleCommandSender {
    public final List<String> messages = new CopyOnWriteArrayList<>();

    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean isOp() { return true; }
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean hasPermission(Permission permission) { return true; }

    @Override
    public void sendMessage(String message) {
        // Kept so it can be read back; Paper's console keeps no record.
        messages.add(message);
        System.out.println(message);
    }

    @Override
    public void sendMessage(Component message) { sendMessage(LegacyComponentSerializer.legacySection().serialize(message)); }
}
