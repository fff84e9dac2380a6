/* Stand-in for Minecraft 1.20.1's DamageSource: the kind of damage and what caused it. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(String type, Entity directEntity) {
}
