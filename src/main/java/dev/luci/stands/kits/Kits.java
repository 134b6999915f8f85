/*
 * Builds the full set of stand kits. The one static method constructs every kit with the same
 * three managers and returns them in a fixed order as an immutable list.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandKit;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import java.util.List;

/** Registry of every stand — touch this when adding one. */
public final class Kits {
    /**
     * The private constructor stops the class from being instantiated.
     */
    private Kits() {}

    public static List<StandKit> all(StandManager m, TimeStopManager ts, Abilities a) {
        // List.of returns an immutable list in the order written. Each call builds new kit
        // objects, and each new GoldExperienceRequiem registers its own event listener when it is
        // constructed.
        return List.of(
                new TheWorld(m, ts, a),
                new StarPlatinum(m, ts, a),
                new CrazyDiamond(m, ts, a),
                new StickyFingers(m, ts, a),
                new KingCrimson(m, ts, a),
                new SilverChariot(m, ts, a),
                new MagiciansRed(m, ts, a),
                new HierophantGreen(m, ts, a),
                new Aerosmith(m, ts, a),
                new TuskAct4(m, ts, a),
                new TheEmperor(m, ts, a),
                new WeatherReport(m, ts, a),
                new KillerQueen(m, ts, a),
                new TheHand(m, ts, a),
                new PurpleHaze(m, ts, a),
                new EchoesAct3(m, ts, a),
                new Metallica(m, ts, a),
                new HermitPurple(m, ts, a),
                new Anubis(m, ts, a),
                new GoldExperience(m, ts, a),
                new GoldExperienceRequiem(m, ts, a),
                new D4C(m, ts, a));
    }
}
