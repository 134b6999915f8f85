// Stand-in for Paper's API: cancelled, the projectile is removed.
package org.bukkit.event.entity;

import org.bukkit.entity.Projectile;
import org.bukkit.event.*;

public class ProjectileLaunchEvent extends Event implements Cancellable {
    private final Projectile entity;

    public ProjectileLaunchEvent(Projectile entity) { this.entity = entity; }

    public Projectile getEntity() { return entity; }
}
