/* Stand-in for Minecraft 1.20.1's DamageSources: the damage sources a level hands out. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    /** fallingBlock */
    public DamageSource m_269564_(Entity entity) {
        return new DamageSource("fallingBlock", entity);
    }

}
