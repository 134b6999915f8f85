// Stand-in for BetterModel's API: an entity as BetterModel sees it.
package kr.toxicity.model.api.platform;

import org.bukkit.entity.Entity;

public record PlatformEntity(Entity entity) {}
