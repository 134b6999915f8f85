// Stand-in for Paper's API: who runs a command; an Adventure audience.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    void sendMessage(String message);
    String getName();
    boolean isOp();
    boolean hasPermission(String permission);
}
