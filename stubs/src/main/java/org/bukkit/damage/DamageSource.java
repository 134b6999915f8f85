// Stand-in for Paper's API: damage type, causing and direct entity.
package org.bukkit.damage;

import org.bukkit.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity causing, direct;

    private DamageSource(DamageType type, Entity causing, Entity direct) { this.type = type; this.causing = causing; this.direct = direct; }

    public static Builder builder(DamageType type) { return new Builder(type); }

    public DamageType getDamageType() { return type; }
    public Entity getCausingEntity() { return causing; }
    public Entity getDirectEntity() { return direct; }

    public static class Builder {
        private final DamageType type;
        private Entity causing, direct;

        private Builder(DamageType type) { this.type = type; }

        public Builder withCausingEntity(Entity e) { causing = e; return this; }
        public Builder withDirectEntity(Entity e) { direct = e; return this; }
        public DamageSource build() { return new DamageSource(type, causing, direct); }
    }
}
