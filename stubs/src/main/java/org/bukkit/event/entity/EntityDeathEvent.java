// Stand-in for Paper's API: a living entity died.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * No dropped experience here, unlike Bukkit's getDroppedExp.
 */
public class EntityDeathEvent extends Event {
    private final LivingEntity entity;
    private final DamageSource source;
    private final List<ItemStack> drops;

    public EntityDeathEvent(LivingEntity entity, DamageSource source, List<ItemStack> drops) { this.entity = entity; this.source = source; this.drops = drops; }

    public LivingEntity getEntity() { return entity; }
    public DamageSource getDamageSource() { return source; }
    public List<ItemStack> getDrops() { return drops; }
}
