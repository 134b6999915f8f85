// Stand-in for Paper's API: an interaction entity (never spawned here).
package org.bukkit.entity;

public class Interaction extends Entity {}
