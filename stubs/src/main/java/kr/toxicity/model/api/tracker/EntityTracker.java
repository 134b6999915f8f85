// Stand-in for BetterModel's API: a model on an entity; it prints what it plays.
package kr.toxicity.model.api.tracker;

import kr.toxicity.model.api.animation.AnimationModifier;
import kr.toxicity.model.api.platform.PlatformEntity;
import standin.StandIn;

public class EntityTracker {
    private final String model;
    private final PlatformEntity entity;

    public EntityTracker(String model, PlatformEntity entity) { this.model = model; this.entity = entity; }

    public boolean animate(String name) { return animate(name, AnimationModifier.DEFAULT); }

    /**
     * Only prints and returns true, unlike BetterModel, which plays the animation on the model.
     */
    public boolean animate(String name, AnimationModifier m) {
        print("animate " + name + (m.playOnce() ? " (once)" : ""));
        return true;
    }

    public boolean stopAnimation(String name) { print("stop " + name); return true; }
    public void close() { print("close"); }
    private void print(String s) { StandIn.say("[model " + model + "] " + s); }
}
