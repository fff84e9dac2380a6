/* Stand-in for Minecraft 1.20.1's TamableAnimal: an animal a player can tame. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class TamableAnimal extends LivingEntity {
    private boolean tame;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** isTame */
    public boolean m_21824_() { return tame; }
    /** setTame */
    public void m_7105_(boolean tame) { this.tame = tame; }
}
