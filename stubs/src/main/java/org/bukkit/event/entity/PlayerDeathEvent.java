// Stand-in for Paper's API: a player died.
package org.bukkit.event.entity;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private Component message;

    /**
     * Bukkit's also offers keepInventory and experience settings; this has only the message.
     */
    public PlayerDeathEvent(Player p, DamageSource source, List<ItemStack> drops, Component message) { super(p, source, drops); this.message = message; }

    @Override public Player getEntity() { return (Player) super.getEntity(); }
    public Player getPlayer() { return getEntity(); }
    public Component deathMessage() { return message; }
    public void deathMessage(Component c) { message = c; }
}
