/*
 * Creates item display entities, with a helper matrix that orients and sizes them. create applies
 * the FIXED display context, a two-tick transformation interpolation and a faint shadow, then
 * returns the entity without adding it to the level.
 */
package com.velverex.timbertales.visual;

import com.mojang.math.Transformation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class ItemDisplayAccess {
    private ItemDisplayAccess() {
    }

    /**
     * Throws IllegalStateException instead of returning null. Unlike the block displays, this
     * factory passes false to m_20331_, and it keeps a faint shadow of 0.18 rather than none.
     */
    public static Display.ItemDisplay create(ServerLevel level, ItemStack stack, double x, double y, double z) {
        Display.ItemDisplay display = EntityType.f_268643_.m_20615_(level);
        if (display == null) {
            throw new IllegalStateException("Minecraft did not create an item_display entity.");
        }
        setItemStack(display, stack);
        setItemTransform(display, ItemDisplayContext.FIXED);
        setInterpolation(display, 2, 2);
        setShadowStrength(display, 0.18F);
        display.m_20242_(true);
        display.m_20331_(false);
        display.m_6034_(x, y, z);
        return display;
    }

    public static void setItemStack(Display.ItemDisplay display, ItemStack stack) {
        display.m_269362_(stack);
    }

    public static void setItemTransform(Display.ItemDisplay display, ItemDisplayContext transform) {
        display.m_269028_(transform);
    }

    public static void setTransformation(Display.ItemDisplay display, Matrix4f matrix) {
        display.m_269214_(new Transformation(matrix));
    }

    /**
     * Only transformationDuration reaches the entity, clamped so any negative value becomes 0.
     * m_276345_ is then given 0 on every call.
     */
    public static void setInterpolation(Display.ItemDisplay display, int posRotDuration, int transformationDuration) {
        display.m_269317_(Math.max(0, transformationDuration));
        display.m_276345_(0);
    }

    public static void setShadowStrength(Display.ItemDisplay display, float strength) {
        display.m_269228_(strength);
    }

    /**
     * JOML appends on the right, so a vertex is first scaled uniformly, then rolled about Z,
     * pitched about X and finally yawed about Y. Yaw therefore always turns the result about the
     * display's own vertical axis.
     */
    public static Matrix4f woodChipTransform(float yawRadians, float pitchRadians, float rollRadians, float scale) {
        return new Matrix4f()
                .rotateY(yawRadians)
                .rotateX(pitchRadians)
                .rotateZ(rollRadians)
                .scale(scale);
    }
}
