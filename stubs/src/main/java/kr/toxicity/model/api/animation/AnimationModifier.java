// Stand-in for BetterModel's API: looping, or once.
package kr.toxicity.model.api.animation;

public final class AnimationModifier {
    public static final AnimationModifier DEFAULT = new AnimationModifier(false);
    public static final AnimationModifier DEFAULT_WITH_PLAY_ONCE = new AnimationModifier(true);

    /**
     * Only the play-once flag; BetterModel's holds more.
     */
    private final boolean once;

    private AnimationModifier(boolean once) { this.once = once; }

    public boolean playOnce() { return once; }
}
