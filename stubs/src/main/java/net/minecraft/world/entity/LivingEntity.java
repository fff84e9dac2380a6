/* Stand-in for Minecraft 1.20.1's LivingEntity: health and the two hands. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    /**
     * Fixed at 20 for every type; Minecraft starts at the type's max health, 10 for a pig.
     */
    private float health = 20.0F;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        health = tag.m_128457_("Health");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
    }

    /** getHealth */
    public float m_21223_() { return health; }

    /** hurt: lowers health; at zero the entity dies and is removed. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_20147_() || !m_6084_() || amount <= 0.0F) return false;
        health = Math.max(0.0F, health - amount);
        // Removes the entity at once, unlike Minecraft, where death comes first and removal later.
        if (health <= 0.0F) m_146870_();
        return true;
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.f_41583_); }
    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }
    /** getMainHandItem */
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    /** getOffhandItem */
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
    /** broadcastBreakEvent: the break animation other players see. */
    public void m_21190_(InteractionHand hand) {
    }
}
