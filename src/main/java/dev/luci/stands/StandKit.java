/*
 * Contract each stand kit fills for StandManager: an id, per-slot labels, cooldown keys and
 * abilities, plus summon hooks that default to nothing.
 */
package dev.luci.stands;

import org.bukkit.entity.Player;

/** One stand: its id and its four slots. Kits implement it through BaseKit. */
public interface StandKit {

    String id();

    /** the slot's name on the hud; a kit may change it with its state. */
    String label(Player p, StandManager.Slot slot);

    /**
     * Takes the player, so the key may follow kit state.
     */
    String cooldownKey(Player p, StandManager.Slot slot);

    /** fires the slot's ability; StandManager.use has checked summon, freeze and level first. */
    void use(Player p, StandManager.Slot slot);

    /** kits without a stand body override this, and summon then skips BetterModel. */
    default boolean hasModel() { return true; }

    default void onSummon(Player p) {}

    default void onUnsummon(Player p) {}
}
