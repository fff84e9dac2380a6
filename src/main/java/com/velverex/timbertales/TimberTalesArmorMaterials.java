/*
 * Defines the single armor material used by the wooden armor items, with fixed numbers and no
 * config lookup.
 */
package com.velverex.timbertales;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public final class TimberTalesArmorMaterials {
    public static final ArmorMaterial WOODEN = new ArmorMaterial() {
        // Returns 130 for every armor type, the same number TimberTalesItems keeps in
        // WOODEN_ARMOR_DURABILITY.
        @Override public int m_266425_(ArmorItem.Type type) { return 130; }
        // Helmet and boots give 1, leggings 2 and chestplate 3, so a full set sums to 7.
        @Override public int m_7366_(ArmorItem.Type type) { return switch (type) { case HELMET, BOOTS -> 1; case CHESTPLATE -> 3; case LEGGINGS -> 2; }; }
        @Override public int m_6646_() { return 12; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11678_; }
        @Override public Ingredient m_6230_() { return Ingredient.m_204132_(ItemTags.f_13168_); }
        @Override public String m_6082_() { return TimberTales.MOD_ID + ":wooden"; }
        @Override public float m_6651_() { return 0.0F; }
        @Override public float m_6649_() { return 0.0F; }
    };
}
