// Stand-in for the Paper API, which is not served here: only the members SensiChat uses.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    /** Every @EventHandler method of the listener, called by event type in priority order. */
    void registerEvents(Listener listener, Plugin plugin);
}
