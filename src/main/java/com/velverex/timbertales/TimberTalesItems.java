/*
 * Registers all items through one deferred register: the wood chip, the wooden armor and shield, a
 * block item per hollow log, and fourteen cut-log items per wood, covering stages 1 to 7 in both
 * the cardinal and corner shapes. Cut-log items are indexed by a string key built from wood, shape
 * and clamped stage. itemFor and stackFor use that key to map a cut-log visual block state back to
 * its item. Lists kept in registration order drive the creative tab contents through
 * addCreativeItems.
 */
package com.velverex.timbertales;

import com.velverex.timbertales.block.CutLogVisualBlock;
import com.velverex.timbertales.cut.CutShape;
import com.velverex.timbertales.cut.TimberWood;
import com.velverex.timbertales.item.CutLogItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class TimberTalesItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, TimberTales.MOD_ID);
    /**
     * The same number the WOODEN material returns for every armor type; each armor item also
     * passes it to properties.m_41503_.
     */
    private static final int WOODEN_ARMOR_DURABILITY = 130;

    /**
     * Keyed by key(), in the form wood name, shape name and clamped stage joined by '|'.
     */
    private static final Map<String, Registered<CutLogItem>> CUT_LOG_ITEMS = new LinkedHashMap<>();
    private static final List<Registered<CutLogItem>> CREATIVE_ORDER = new ArrayList<>();
        private static final Map<TimberWood, Registered<BlockItem>> HOLLOW_LOG_ITEMS = new LinkedHashMap<>();
    private static final List<Registered<BlockItem>> HOLLOW_LOG_CREATIVE_ORDER = new ArrayList<>();

    public static final Registered<Item> WOOD_CHIP = registerItem("wood_chip", Item::new);
    public static final Registered<Item> WOODEN_HELMET = registerWoodenArmor("wooden_helmet", ArmorItem.Type.HELMET);
    public static final Registered<Item> WOODEN_CHESTPLATE = registerWoodenArmor("wooden_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final Registered<Item> WOODEN_LEGGINGS = registerWoodenArmor("wooden_leggings", ArmorItem.Type.LEGGINGS);
    public static final Registered<Item> WOODEN_BOOTS = registerWoodenArmor("wooden_boots", ArmorItem.Type.BOOTS);
    public static final Registered<Item> WOODEN_SHIELD = registerItem("wooden_shield", properties -> new ShieldItem(properties.m_41503_(80)));

    static {
        // Hollow log items register first, in enum order. Each looks up its block only when its
        // supplier runs, which happens after block registration.
        for (TimberWood wood : TimberWood.values()) registerHollowLogItem(wood);
        for (TimberWood wood : TimberWood.values()) {
            // Stages 1 through 7 match the clamp used in key and itemName, giving 14 items per
            // wood.
            for (int stage = 1; stage <= 7; stage++) {
                registerCutLog(wood, CutShape.CARDINAL, stage);
                registerCutLog(wood, CutShape.CORNER, stage);
            }
        }
    }

    private TimberTalesItems() {
    }

    public static void bootstrap() {
    }

    public static Item itemFor(TimberWood wood, CutShape shape, int stage) {
        Registered<CutLogItem> item = CUT_LOG_ITEMS.get(key(wood, shape, stage));
        // A missing combination falls back to the oak cardinal stage-1 item. Because key clamps
        // the stage, itemFor(wood, shape, 12) returns the stage-7 item.
        return item == null ? CUT_LOG_ITEMS.get(key(TimberWood.OAK, CutShape.CARDINAL, 1)).value() : item.value();
    }

    public static ItemStack stackFor(BlockState state) {
        // Only the non-procedural CUT_LOG_VISUAL block maps to an item; any other state, including
        // the procedural visual, returns ItemStack.f_41583_.
        if (!state.m_60713_(TimberTalesBlocks.CUT_LOG_VISUAL.value())) return ItemStack.f_41583_;
        TimberWood wood = state.m_61143_(CutLogVisualBlock.WOOD);
        CutShape shape = state.m_61143_(CutLogVisualBlock.SHAPE);
        // Clamped to 1..7 before the lookup, so an out-of-range stage still resolves to a
        // registered item.
        int stage = Math.max(1, Math.min(7, state.m_61143_(CutLogVisualBlock.STAGE)));
        return new ItemStack(itemFor(wood, shape, stage));
    }

    /**
     * Called from the creative tab's display callback. Entries appear in the order written: chip,
     * armor, shield, then the hollow logs and the entries of CREATIVE_ORDER.
     */
    public static void addCreativeItems(CreativeModeTab.Output output) {
        output.m_246326_(WOOD_CHIP.value());
        output.m_246326_(WOODEN_HELMET.value());
        output.m_246326_(WOODEN_CHESTPLATE.value());
        output.m_246326_(WOODEN_LEGGINGS.value());
        output.m_246326_(WOODEN_BOOTS.value());

        output.m_246326_(WOODEN_SHIELD.value());
        for (Registered<BlockItem> item : HOLLOW_LOG_CREATIVE_ORDER) output.m_246326_(item.value());
        for (Registered<CutLogItem> item : CREATIVE_ORDER) output.m_246326_(item.value());
    }

    private static Registered<Item> registerWoodenArmor(String name, ArmorItem.Type armorType) {
        return registerItem(name, properties -> new ArmorItem(
                TimberTalesArmorMaterials.WOODEN,
                armorType,
                properties.m_41503_(WOODEN_ARMOR_DURABILITY)
        ));
    }

        private static void registerHollowLogItem(TimberWood wood) {
        // The hollow log item takes the same registry name as its block, and resolves that block
        // only when the item supplier runs.
        Registered<BlockItem> item = registerBlockItem(
            TimberTalesBlocks.hollowLogName(wood),
            () -> TimberTalesBlocks.hollowLog(wood)
        );
        HOLLOW_LOG_ITEMS.put(wood, item);
        HOLLOW_LOG_CREATIVE_ORDER.add(item);
        }

    private static void registerCutLog(TimberWood wood, CutShape shape, int stage) {
        String name = itemName(wood, shape, stage);
        // The item captures the stage unclamped, while the name and key clamp it; the static loop
        // passes only values from 1 to 7.
        Registered<CutLogItem> item = registerItem(name, properties -> new CutLogItem(wood, shape, stage, properties));
        CUT_LOG_ITEMS.put(key(wood, shape, stage), item);
        CREATIVE_ORDER.add(item);
    }

    public static String itemName(TimberWood wood, CutShape shape, int stage) {
        // Stage 9 is written as 7, giving cut_log_<wood>_stage_7_<shape>. This clamp keeps names
        // in step with key().
        return "cut_log_" + wood.m_7912_() + "_stage_" + Math.max(1, Math.min(7, stage)) + "_" + shape.m_7912_();
    }

    private static Registered<BlockItem> registerBlockItem(String name, Supplier<Block> block) {
        // A fresh Item.Properties is created inside the supplier, so nothing is built before
        // registration runs.
        return new Registered<>(ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties())));
    }

    private static <T extends Item> Registered<T> registerItem(String name, Function<Item.Properties, T> factory) {
        // Each factory gets its own new properties, so chained setters such as m_41503_ on one
        // item never affect another.
        return new Registered<>(ITEMS.register(name, () -> factory.apply(new Item.Properties())));
    }

    private static String key(TimberWood wood, CutShape shape, int stage) {
        // Clamping the stage here means lookups for 0 and 1 hit the same entry, as do lookups for
        // 7 and 8.
        return wood.m_7912_() + "|" + shape.m_7912_() + "|" + Math.max(1, Math.min(7, stage));
    }
}
