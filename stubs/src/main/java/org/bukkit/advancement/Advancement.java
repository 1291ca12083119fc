// Stand-in for the Paper API, which is not served here: only the members SensiChat uses.
package org.bukkit.advancement;

import org.bukkit.NamespacedKey;

public interface Advancement {
    NamespacedKey getKey();
}
