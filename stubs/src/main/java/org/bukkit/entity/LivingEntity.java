// Stand-in for Paper's API: health, damage, death, effects, attributes.
package org.bukkit.entity;

import java.util.*;

import org.bukkit.*;
import org.bukkit.attribute.*;
import org.bukkit.damage.*;
import org.bukkit.event.entity.*;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.*;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;
import standin.StandIn;

public class LivingEntity extends Entity implements ProjectileSource {
    protected double health = 20;
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EntityEquipment equipment = new EntityEquipment();
    private int noDamageTicks;
    private boolean invisible, collidable = true;
    private Player killer;

    public LivingEntity() {}
    protected LivingEntity(UUID id) { super(id); }

    public double getHealth() { return health; }

    public void setHealth(double h) {
        // Clamps into 0 to max health, where Paper throws IllegalArgumentException for a value
        // outside that range.
        health = Math.max(0, Math.min(h, getAttribute(Attribute.MAX_HEALTH).getValue()));
        if (health <= 0 && !dead) die(DamageSource.builder(DamageType.GENERIC).build());
    }

    public AttributeInstance getAttribute(Attribute a) { return attributes.computeIfAbsent(a, AttributeInstance::new); }
    public double getEyeHeight() { return height * 0.9; }
    public Location getEyeLocation() { return loc.clone().add(0, getEyeHeight(), 0); }
    public EntityEquipment getEquipment() { return equipment; }
    public void setNoDamageTicks(int t) { noDamageTicks = t; }
    public void setInvisible(boolean i) { invisible = i; }
    public void setCollidable(boolean c) { collidable = c; }
    public Player getKiller() { return killer; }

    public RayTraceResult rayTraceBlocks(double max) {
        return world.rayTraceBlocks(getEyeLocation(), getEyeLocation().getDirection(), max);
    }

    // ---- damage and death

    public void damage(double amount) { damage(amount, DamageSource.builder(DamageType.GENERIC).build()); }

    public void damage(double amount, DamageSource src) {
        // noDamageTicks never blocks a hit here, while Paper uses that time to turn away repeated
        // hits that are not stronger than the last one.
        if (isDead() || invulnerable || (this instanceof Player p && !p.isOnline())) return;
        Entity by = src.getDirectEntity() != null ? src.getDirectEntity() : src.getCausingEntity();
        EntityDamageEvent ev = src.getCausingEntity() != null
                ? new EntityDamageByEntityEvent(by, this, src, amount) : new EntityDamageEvent(this, src, amount);
        Bukkit.getPluginManager().callEvent(ev);
        if (ev.isCancelled()) return;
        health = Math.max(0, health - ev.getFinalDamage());
        StandIn.say("[" + world.getName() + "] " + StandIn.label(this) + " took " + StandIn.fmt(ev.getFinalDamage()) + " damage"
                + (by != null ? " from " + StandIn.label(by) : "") + " (" + StandIn.fmt(health) + " hp)");
        if (health <= 0) die(src);
    }

    protected void die(DamageSource src) {
        dead = true;
        health = 0;
        effects.clear();
        fireTicks = 0;
        killer = src.getCausingEntity() instanceof Player p ? p : null;
        deathEvent(src);
    }

    protected void deathEvent(DamageSource src) {
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this, src, new ArrayList<>()));
        StandIn.say("[" + world.getName() + "] " + StandIn.label(this) + " died");
        remove();
    }

    // ---- potion effects, counted down by tick()

    public boolean addPotionEffect(PotionEffect e) { effects.put(e.getType(), e); return true; }
    public boolean hasPotionEffect(PotionEffectType t) { return effects.containsKey(t); }
    public PotionEffect getPotionEffect(PotionEffectType t) { return effects.get(t); }
    public void removePotionEffect(PotionEffectType t) { effects.remove(t); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    public <T extends Projectile> T launchProjectile(Class<? extends T> cls, Vector velocity) {
        T p = world.spawn(getEyeLocation(), cls, pr -> {
            pr.setShooter(this);
            // A null velocity leaves the projectile at rest, while Paper shoots it along the look
            // direction at that projectile's usual speed.
            if (velocity != null) pr.setVelocity(velocity);
        });
        ProjectileLaunchEvent ev = new ProjectileLaunchEvent(p);
        Bukkit.getPluginManager().callEvent(ev);
        if (ev.isCancelled()) p.remove();
        return p;
    }

    @Override public void tick() {
        effects.replaceAll((t, e) -> e.withDuration(e.getDuration() - 1));
        // An infinite effect, with duration -1, drops to -2 and is removed on the first tick here,
        // where Paper keeps it.
        effects.values().removeIf(e -> e.getDuration() <= 0);
        if (noDamageTicks > 0) noDamageTicks--;
        super.tick();
    }
}
