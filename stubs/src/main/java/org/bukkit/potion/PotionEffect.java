// Stand-in for Paper's API: an effect for some ticks.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration, amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) { this.type = type; this.duration = duration; this.amplifier = amplifier; }

    /**
     * ambient, particles and icon are dropped; Bukkit keeps them and reports them.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) { this(type, duration, amplifier); }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public PotionEffect withDuration(int d) { return new PotionEffect(type, d, amplifier); }
    @Override public String toString() { return type + " " + amplifier + " (" + duration + "t)"; }
}
