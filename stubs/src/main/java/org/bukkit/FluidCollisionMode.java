// Stand-in for Paper's API: fluid modes (there are no fluids).
package org.bukkit;

public enum FluidCollisionMode { NEVER, SOURCE_ONLY, ALWAYS }
