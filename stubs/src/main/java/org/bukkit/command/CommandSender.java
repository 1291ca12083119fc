// Stand-in for the Paper API, which is not served here: only the members SensiChat uses.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String name);
    String getName();
}
