// Stand-in for the Paper server (the host, not served here): starts the server, loads and enables the plug-in jars named (or plugins/*.jar), ticks 20 times a second and runs console lines until "stop" or the end of input.
package org.bukkit.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        StubServer server = new StubServer();
        List<File> jars = new ArrayList<>();
        for (String arg : args) jars.add(new File(arg));
        File[] found = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (args.length == 0 && found != null) jars.addAll(List.of(found));
        List<JavaPlugin> plugins = new ArrayList<>();
        // Plug-ins load and enable in the order listed, without Paper's sorting by depend and
        // softdepend.
        for (File jar : jars) plugins.add(server.loadPlugin(jar));
        for (JavaPlugin plugin : plugins) server.enablePlugin(plugin);
        System.out.println("Done! Type \"stop\" to stop the server.");

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll();
            if ("stop".equals(line)) break;
            if (line != null && !line.isBlank() && !server.dispatchCommand(server.getConsoleSender(), line.strip())) {
                System.out.println("Unknown command: " + line);
            }
            server.tick(1);
            // A fixed 50 ms sleep follows each tick's work, so any work slows the rate below
            // Paper's 20 ticks a second, which Paper catches up on.
            Thread.sleep(50);
        }
        for (JavaPlugin plugin : plugins) server.getPluginManager().disablePlugin(plugin);
        System.out.println("Stopped.");
        System.exit(0);
    }
}
