// Stand-in for BetterModel's API: server entity to BetterModel's.
package kr.toxicity.model.api.bukkit.platform;

import kr.toxicity.model.api.platform.PlatformEntity;
import org.bukkit.entity.Entity;

public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static PlatformEntity adapt(Entity e) { return new PlatformEntity(e); }
}
