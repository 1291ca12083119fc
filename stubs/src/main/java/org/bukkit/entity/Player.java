// Stand-in for the Paper API, which is not served here: only the members SensiChat uses.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {
    UUID getUniqueId();
}
