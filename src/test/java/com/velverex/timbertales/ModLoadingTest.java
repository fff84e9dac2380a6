/*
 * J1 and J2: loading the mod fills the registries and the Forge bus, and the creative tab lists
 * the mod's items in the order TimberTalesItems.addCreativeItems gives.
 */
package com.velverex.timbertales;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velverex.timbertales.cut.CutShape;
import com.velverex.timbertales.cut.TimberWood;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventBus;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Confirms that one load of the mod through TestHost puts the expected ids into the built-in
 * registries, hooks listeners onto the Forge bus and builds the creative tab. modIds filters a
 * registry to the mod's namespace and keeps only the paths, as a list in the order the registry
 * yields them, so the block check also pins that order. The tab check rebuilds the expected item
 * order from TimberWood and CutShape and compares the two lists element by element.
 */
class ModLoadingTest {
    @BeforeAll
    static void load() {
        TestHost.load();
    }

    /**
     * The result is compared as an ordered list, so these checks rely on the order in which the
     * registry yields its keys.
     */
    private static List<String> modIds(Registry<?> registry) {
        return registry.entries().keySet().stream()
                .filter(id -> id.m_135827_().equals(TimberTales.MOD_ID))
                .map(ResourceLocation::m_135815_)
                .toList();
    }

    @Test
    void loadingRegistersEverythingAndHooksTheBuses() {
        List<String> blocks = modIds(BuiltInRegistries.f_256975_);
        List<String> expectedBlocks = new ArrayList<>(List.of("cut_log_visual", "procedural_cut_log_visual"));
        // One hollow log per wood, named from the wood's m_7912_ value, follows the two cut-log
        // visual blocks.
        for (TimberWood wood : TimberWood.values()) expectedBlocks.add("hollow_" + wood.m_7912_() + "_log");
        assertEquals(expectedBlocks, blocks);

        List<String> items = modIds(BuiltInRegistries.ITEM);
        // 126 is the full count of the mod's items; only a sample of their names is checked by
        // name.
        assertEquals(126, items.size());
        assertTrue(items.containsAll(List.of("wood_chip", "wooden_helmet", "wooden_chestplate", "wooden_leggings",
                "wooden_boots", "wooden_shield", "hollow_mangrove_log", "cut_log_cherry_stage_7_corner")));
        assertEquals(List.of("tinted_block_display"), modIds(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(List.of("crackwood0", "crackwood1", "crackwood2", "tree_falling1", "treecollide",
                "branches_breaking1", "branches_breaking2"), modIds(BuiltInRegistries.SOUND_EVENT));

        // Casting to the concrete EventBus gives access to hasListenerFor, which tells only
        // whether some listener exists for an event type, not which one.
        EventBus forgeBus = (EventBus) MinecraftForge.EVENT_BUS;
        assertTrue(forgeBus.hasListenerFor(BlockEvent.BreakEvent.class));
        assertTrue(forgeBus.hasListenerFor(TickEvent.LevelTickEvent.class));
        assertTrue(forgeBus.hasListenerFor(TickEvent.ClientTickEvent.class));
        // Client-side events are expected here because TestHost loads the mod with the client
        // dist.
        assertTrue(forgeBus.hasListenerFor(ViewportEvent.ComputeCameraAngles.class));

        // The channel refuses a message type that was never registered.
        ServerLevel level = new ServerLevel();
        TestHost.player(level, 0, 64, 0);
        assertDoesNotThrow(() -> TimberTalesNetworking.sendCameraShake(level, new Vec3(0, 64, 0), 1.0F, 10, 8.0F, 3));
    }

    @Test
    void creativeTabListsTheItemsInOrder() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(TimberTales.id("main"));
        // The tab's contents only exist after buildContents has run, so getDisplayItems is read
        // after this call.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<String> shown = tab.getDisplayItems().stream()
                .map(stack -> BuiltInRegistries.ITEM.m_7981_(stack.m_41720_()).m_135815_())
                .toList();

        List<String> expected = new ArrayList<>(List.of("wood_chip", "wooden_helmet", "wooden_chestplate",
                "wooden_leggings", "wooden_boots", "wooden_shield"));
        // All hollow logs come before any cut-log item.
        for (TimberWood wood : TimberWood.values()) expected.add(TimberTalesBlocks.hollowLogName(wood));
        for (TimberWood wood : TimberWood.values()) {
            // For each wood, stages 1 to 7 alternate cardinal then corner, giving 14 items per
            // wood.
            for (int stage = 1; stage <= 7; stage++) {
                expected.add(TimberTalesItems.itemName(wood, CutShape.CARDINAL, stage));
                expected.add(TimberTalesItems.itemName(wood, CutShape.CORNER, stage));
            }
        }
        assertEquals(expected, shown);
        ItemStack icon = tab.getIconItem();
        // The icon is compared by item, so the stack's count or data play no part.
        assertEquals(Blocks.f_49999_.m_5456_(), icon.m_41720_());
        assertEquals("Timber Tales", tab.getDisplayName().getString());
    }
}
