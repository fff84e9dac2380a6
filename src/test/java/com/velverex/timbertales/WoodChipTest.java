/*
 * J11: a hit or a right-click at a wood chip puts it into the player's inventory and removes it,
 * and chips vanish once woodChipLifetimeSeconds (60 by default) have passed.
 */
package com.velverex.timbertales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velverex.timbertales.item.WoodChipManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checks the wood chip handlers the mod puts on the Forge bus. An attack on a chip entity, or a
 * right-click aimed at one, moves the chip into the player's inventory and removes the entity.
 * Chips spawned by WoodChipManager are removed once their lifetime has passed. drop() spawns a
 * one-item entity and held() counts an item in the player's inventory, so each case compares
 * entity removal with inventory counts.
 */
class WoodChipTest {
    @BeforeAll
    static void load() {
        TestHost.load();
    }

    private static ItemEntity drop(ServerLevel level, Item item, double z) {
        // Every drop shares x 0.5 and y 65.5 and only z varies, so cases place items at chosen
        // distances along one line.
        ItemEntity entity = new ItemEntity(level, 0.5, 65.5, z, new ItemStack(item));
        level.m_7967_(entity);
        return entity;
    }

    private static int held(ServerPlayer player, Item item) {
        return player.m_150109_().m_18947_(item);
    }

    @Test
    void hittingAChipPicksItUpAndLeavesOtherItems() {
        ServerLevel level = new ServerLevel();
        ServerPlayer player = TestHost.player(level, 0.5, 64, 0.5);
        Item chipItem = TimberTalesItems.WOOD_CHIP.value();
        ItemEntity chip = drop(level, chipItem, 2.5);
        ItemEntity apple = drop(level, Items.f_42410_, 2.5);

        // post returns true because the handler cancels the attack once it has taken the chip.
        assertTrue(MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, chip)));
        assertTrue(chip.m_213877_());
        assertEquals(1, held(player, chipItem));

        // Other items are neither taken nor is the attack cancelled.
        assertFalse(MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, apple)));
        assertFalse(apple.m_213877_());
        assertEquals(0, held(player, Items.f_42410_));
    }

    @Test
    void rightClickPicksUpTheChipLookedAtUnlessABlockHidesIt() {
        ServerLevel level = new ServerLevel();
        // Yaw 0 and pitch 0 look along +z at eye height 65.62, through the chips' boxes.
        ServerPlayer player = TestHost.player(level, 0.5, 64, 0.5);
        Item chipItem = TimberTalesItems.WOOD_CHIP.value();
        ItemEntity hidden = drop(level, chipItem, 4.5);
        // A stone block at z 3 stands between the player and the chip at z 4.5, hiding it.
        level.m_7731_(new BlockPos(0, 65, 3), Blocks.STONE.m_49966_(), 3);

        // With nothing reachable to pick up, the event stays uncancelled.
        assertFalse(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)));
        assertFalse(hidden.m_213877_());

        // The nearer chip at z 2.5 lies in front of the stone, so it is taken while the hidden one
        // stays.
        ItemEntity chip = drop(level, chipItem, 2.5);
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)));
        assertTrue(chip.m_213877_());
        assertFalse(hidden.m_213877_());
        assertEquals(1, held(player, chipItem));
    }

    @Test
    void chipsVanishOnceTheirLifetimeHasPassed() {
        ServerLevel level = new ServerLevel();
        // Before the first day ends every impact chip spawns, stamped with game time 0.
        new WoodChipManager().spawnImpactChips(level, new BlockPos(0, 64, 0), 0.0, 1.0, 1);
        Entity chip = level.entities().iterator().next();

        // 60 seconds at 20 ticks each is 1200 ticks: after 1199 ticks the chip still exists, and
        // the 1200th removes it.
        for (int tick = 0; tick < 1199; tick++) level.tick();
        assertFalse(chip.m_213877_());
        level.tick();
        assertTrue(chip.m_213877_());
    }
}
