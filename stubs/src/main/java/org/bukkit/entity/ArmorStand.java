// Stand-in for Paper's API: settings kept as fields; a marker has no box.
package org.bukkit.entity;

import java.util.*;

import org.bukkit.inventory.EquipmentSlot;

public class ArmorStand extends LivingEntity {
    private boolean marker, arms, basePlate = true, canTick = true;
    private final Set<EquipmentSlot> disabled = EnumSet.noneOf(EquipmentSlot.class);

    public ArmorStand() { height = 1.975; width = 0.5; }

    public boolean isMarker() { return marker; }
    public void setMarker(boolean m) { marker = m; height = m ? 0 : 1.975; width = m ? 0 : 0.5; }
    public void setArms(boolean a) { arms = a; }
    public void setBasePlate(boolean b) { basePlate = b; }
    /**
     * Only stored; the stand keeps ticking and moving, where Paper stops ticking it when false.
     */
    public void setCanTick(boolean t) { canTick = t; }
    public void addDisabledSlots(EquipmentSlot... slots) { disabled.addAll(List.of(slots)); }
}
