// Stand-in for BetterModel's API: a loaded model.
package kr.toxicity.model.api.data.renderer;

import kr.toxicity.model.api.platform.PlatformEntity;
import kr.toxicity.model.api.tracker.EntityTracker;

public class ModelRenderer {
    private final String name;

    public ModelRenderer(String name) { this.name = name; }

    public String name() { return name; }
    public EntityTracker create(PlatformEntity entity) { return new EntityTracker(name, entity); }
}
