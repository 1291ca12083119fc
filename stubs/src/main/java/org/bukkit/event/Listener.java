// Stand-in for the Paper API, which is not served here: only the members SensiChat uses.
package org.bukkit.event;

public interface Listener {
}
