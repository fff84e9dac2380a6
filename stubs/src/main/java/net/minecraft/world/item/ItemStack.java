/* Stand-in for Minecraft 1.20.1's ItemStack: an item, a count, damage, tag data and enchantments. */
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private int damage;
    private CompoundTag tag;
    /**
     * Enchantments live in this map, not in the tag as in Minecraft, so getTag and the tag copy
     * leave them out.
     */
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    /** isEmpty */
    public boolean m_41619_() { return item == null || item == Items.AIR || count <= 0; }
    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    /** setCount */
    public void m_41764_(int count) { this.count = count; }
    /** grow */
    public void m_41769_(int amount) { this.count += amount; }
    /** shrink */
    public void m_41774_(int amount) { this.count -= amount; }
    /** getDamageValue */
    public int m_41773_() { return damage; }
    /** getMaxDamage */
    public int m_41776_() { return m_41720_().m_41462_(); }
    /** getTag */
    public CompoundTag m_41783_() { return tag; }
    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
    /** is(tag) */
    public boolean m_204117_(TagKey<Item> itemTag) { return itemTag.contains(m_41720_()); }
    /** getDestroySpeed */
    public float m_41691_(BlockState state) { return m_41720_().m_8102_(this, state); }

    /** hurtAndBreak: wears a damageable stack; at its durability it breaks, shrinks and runs the callback. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (m_41619_() || m_41776_() <= 0) return;
        // No Unbreaking roll and no skip for creative players here, unlike Minecraft.
        damage += amount;
        if (damage >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            damage = 0;
        }
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.tag = tag == null ? null : tag.m_6426_();
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    public void enchant(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public int enchantmentLevel(Enchantment enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    @Override
    public String toString() {
        // Appends the tag, which Minecraft's ItemStack.toString leaves out.
        return m_41613_() + " " + m_41720_() + (tag == null ? "" : " " + tag);
    }
}
