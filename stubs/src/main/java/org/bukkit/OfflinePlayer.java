// Stand-in for the Paper API, which is not served here: only the members SensiChat uses.
package org.bukkit;

public interface OfflinePlayer {
    /** The name the server knows for this player, or null. */
    String getName();
}
