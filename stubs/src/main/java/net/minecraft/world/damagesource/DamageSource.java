// Stand-in for Minecraft's DamageSource (net.minecraft.world.damagesource), which no registry here serves.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** What dealt the damage; the attacker may be null. */
public record DamageSource(Entity attacker) {
    public Entity getEntity() { return attacker; }
}
