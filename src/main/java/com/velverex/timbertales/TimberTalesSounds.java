/*
 * Declares a deferred register of sound events under the "timber_tales" namespace and creates one
 * entry per sound name, each wrapped in Registered. SOUND_EVENTS must stay declared above the
 * sound fields: static fields initialise in textual order, and register reads it.
 */
package com.velverex.timbertales;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class TimberTalesSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
        DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, TimberTales.MOD_ID);

    public static final Registered<SoundEvent> CRACKWOOD0 = register("crackwood0");
    public static final Registered<SoundEvent> CRACKWOOD1 = register("crackwood1");
    public static final Registered<SoundEvent> CRACKWOOD2 = register("crackwood2");
    public static final Registered<SoundEvent> TREE_FALLING1 = register("tree_falling1");
    public static final Registered<SoundEvent> TREE_COLLIDE = register("treecollide");
    public static final Registered<SoundEvent> BRANCHES_BREAKING1 = register("branches_breaking1");
    public static final Registered<SoundEvent> BRANCHES_BREAKING2 = register("branches_breaking2");

    private TimberTalesSounds() {
    }

    /**
     * Empty on purpose, because calling it forces class initialisation, which runs every register
     * call on the static fields.
     */
    public static void bootstrap() {
    }

    private static Registered<SoundEvent> register(String name) {
        ResourceLocation id = TimberTales.id(name);
        // The SoundEvent is built lazily inside the supplier, using the id from
        // TimberTales.id(name), while the register entry itself uses the bare name.
        return new Registered<>(SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id)));
    }
}
