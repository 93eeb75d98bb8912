// Stand-in for the Paper server (the host, not served here): calls each listener's @EventHandler methods, by priority, for the events they take.
package org.bukkit.stub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StubPluginManager implements PluginManager {
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Method[] methods;
        try {
            // Only the listener class's own methods are scanned, so inherited public @EventHandler
            // methods that Bukkit would register are skipped here.
            methods = listener.getClass().getDeclaredMethods();
        } catch (NoClassDefFoundError e) {
            plugin.getLogger().warning("Skipped listener " + listener.getClass().getName() + ": " + e);
            return;
        }
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, annotation));
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            if (handler.annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                handler.plugin.getLogger().severe("Could not pass event " + event.getEventName() + " to " + handler.plugin.getName());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void enablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(true); }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        ((JavaPlugin) plugin).setEnabled(false);
        callEvent(new PluginDisableEvent(plugin));
        Bukkit.getScheduler().cancelTasks(plugin);
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    @Override
    public Plugin getPlugin(String name) { return plugins.get(name); }

    @Override
    public boolean isPluginEnabled(Plugin plugin) { return plugin.isEnabled(); }

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {}
}
