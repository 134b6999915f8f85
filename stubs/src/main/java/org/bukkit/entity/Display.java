// Stand-in for Paper's API: a display entity (never spawned here).
package org.bukkit.entity;

public class Display extends Entity {}
