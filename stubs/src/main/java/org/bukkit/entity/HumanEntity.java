// Stand-in for Paper's API: the base of players.
package org.bukkit.entity;

import java.util.UUID;

public abstract class HumanEntity extends LivingEntity {
    protected HumanEntity(UUID id) { super(id); }
}
