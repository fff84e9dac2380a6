/*
 * Loads timber_tales.json from the config directory once, at class initialization, and turns each
 * key into a typed value. Missing or malformed entries fall back to defaults, and numbers are
 * clamped to their allowed ranges. Each helper writes the value it settles on back into the shared
 * JSON tree, and the static block saves the tree, so the file ends up listing every key with its
 * effective value. The boolean setters and setCutStyle change only memory and the tree; save()
 * must be called afterward to persist them.
 */
package com.velverex.timbertales;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velverex.timbertales.cut.CutStyle;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraftforge.fml.loading.FMLPaths;

public final class TimberTalesConfig {
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("timber_tales.json");
    /**
     * Must stay declared above ROOT: static fields initialize in text order, so placing it below
     * would reset it to true after load() had cleared it.
     */
    private static boolean writable = true;
    /**
     * Shared tree that every helper below reads and mutates; all option fields depend on it, so it
     * must stay above them.
     */
    private static final JsonObject ROOT = load();
    private static CutStyle cutStyleValue = cutStyle("cutStyle", CutStyle.VOXEL);
    public static final BooleanValue ENABLE_TREE_FALLING = bool("enableTreeFalling", true);
    public static final BooleanValue ENABLE_CUT_PARTICLES = bool("enableCutParticles", true);
    public static final BooleanValue FALL_TOWARD_CUT = bool("fallTowardCut", false);
    /**
     * The integer arguments are the default, then the inclusive minimum and maximum.
     */
    public static final IntValue SINGLE_TREE_MIN_CUTS = integer("singleTreeMinCuts", 3, 1, 20);
    public static final IntValue SINGLE_TREE_MAX_CUTS = integer("singleTreeMaxCuts", 5, 1, 40);
    public static final IntValue WIDE_TREE_MIN_CUTS = integer("wideTreeMinCuts", 7, 1, 40);
    public static final IntValue WIDE_TREE_MAX_CUTS = integer("wideTreeMaxCuts", 10, 1, 80);
    public static final IntValue WOOD_CHIP_LIFETIME_SECONDS = integer("woodChipLifetimeSeconds", 60, 10, 300);
    public static final IntValue MAX_ACTIVE_FALLING_TREES = integer("maxActiveFallingTrees", 4, 1, 16);
    public static final IntValue MAX_SCANNED_LOGS = integer("maxScannedLogs", 192, 8, 512);
    public static final IntValue MIN_LOGS_FOR_TREE_FALL = integer("minLogsForTreeFall", 2, 1, 32);
    public static final IntValue FALLEN_TREE_REST_TICKS = integer("fallenTreeRestTicks", 20, 1, 200);
    public static final BooleanValue EXPERIMENTAL_BENT_TRUNK_MESH = bool("experimentalBentTrunkMesh", true);
    public static final DoubleValue EXPERIMENTAL_BENT_TRUNK_STRENGTH = decimal("experimentalBentTrunkStrength", 0.22, 0.01, 4.0);
    public static final IntValue MAX_FALLING_LEAF_VISUALS = integer("maxFallingLeafVisuals", 72, 0, 256);
    public static final IntValue APPLE_ROLL_CHANCE_PERCENT = integer("appleRollChancePercent", 40, 0, 100);
    public static final BooleanValue DAMAGE_ENTITIES_ON_IMPACT = bool("damageEntitiesOnImpact", true);

    static {
        // Runs after every field above, so the saved file holds every key, including defaults the
        // helpers added.
        save();
    }

    private TimberTalesConfig() {
    }

    private static JsonObject load() {
        // A missing file yields an empty tree and leaves saving enabled, so the defaults get
        // written out.
        if (Files.notExists(CONFIG_PATH)) {
            return new JsonObject();
        }

        try {
            return JsonParser.parseString(Files.readString(CONFIG_PATH, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception exception) {
            // An unreadable file, invalid JSON or a non-object root disables saving, so the user's
            // file is never replaced.
            writable = false;
            System.err.println("[Timber Tales] Invalid config; using defaults without overwriting the file: " + exception.getMessage());
            return new JsonObject();
        }
    }

    private static BooleanValue bool(String key, boolean fallback) {
        boolean value = fallback;
        try {
            // An entry that cannot be read as a boolean, such as a nested object, throws; the
            // exception is swallowed and the fallback is kept.
            if (ROOT.has(key)) value = ROOT.get(key).getAsBoolean();
        } catch (RuntimeException ignored) {
        }
        ROOT.addProperty(key, value);
        return new BooleanValue(key, value);
    }

    private static IntValue integer(String key, int fallback, int min, int max) {
        int value = fallback;
        try {
            if (ROOT.has(key)) value = ROOT.get(key).getAsInt();
        } catch (RuntimeException ignored) {
        }
        // With range 1..20, a stored 0 becomes 1 and 50 becomes 20, and the clamped number is
        // written back.
        value = Math.max(min, Math.min(max, value));
        ROOT.addProperty(key, value);
        return new IntValue(value);
    }

    private static DoubleValue decimal(String key, double fallback, double min, double max) {
        double value = fallback;
        try {
            if (ROOT.has(key)) value = ROOT.get(key).getAsDouble();
        } catch (RuntimeException ignored) {
        }
        // NaN or infinity takes the fallback instead of being clamped; a finite 9.0 for
        // experimentalBentTrunkStrength becomes 4.0.
        value = Double.isFinite(value) ? Math.max(min, Math.min(max, value)) : fallback;
        ROOT.addProperty(key, value);
        return new DoubleValue(value);
    }

    private static CutStyle cutStyle(String key, CutStyle fallback) {
        CutStyle value = fallback;
        try {
            // Any exception from reading the string or from CutStyle.fromName keeps the fallback.
            if (ROOT.has(key)) value = CutStyle.fromName(ROOT.get(key).getAsString());
        } catch (RuntimeException ignored) {
        }
        // Writes back the style's own name, replacing whatever text was read.
        ROOT.addProperty(key, value.m_7912_());
        return value;
    }

    public static CutStyle cutStyle() {
        return cutStyleValue;
    }

    public static void setCutStyle(CutStyle style) {
        // Null resets to VOXEL, the same default used at load. The change reaches disk only on a
        // later save().
        cutStyleValue = style == null ? CutStyle.VOXEL : style;
        ROOT.addProperty("cutStyle", cutStyleValue.m_7912_());
    }

    public static void save() {
        // After a failed load this returns at once, leaving the existing file as it was.
        if (!writable) return;
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            // Writing to a sibling .tmp file and then moving it over the target means an
            // interrupted write leaves the old file in place. Errors are printed, never thrown.
            Path temporary = CONFIG_PATH.resolveSibling(CONFIG_PATH.getFileName() + ".tmp");
            Files.writeString(
                    temporary,
                    new GsonBuilder().setPrettyPrinting().create().toJson(ROOT) + System.lineSeparator(),
                    StandardCharsets.UTF_8
            );
            Files.move(temporary, CONFIG_PATH, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception exception) {
            System.err.println("[Timber Tales] Could not save config: " + exception.getMessage());
        }
    }

    /**
     * Mutable, unlike the int and double records: set updates both the cached value and the JSON
     * tree, so a later save() persists it.
     */
    public static final class BooleanValue {
        private final String key;
        private boolean value;

        private BooleanValue(String key, boolean value) {
            this.key = key;
            this.value = value;
        }

        public boolean getAsBoolean() {
            return value;
        }

        public void set(boolean value) {
            this.value = value;
            ROOT.addProperty(key, value);
        }
    }

    /**
     * Holds the clamped value fixed at class initialization; there is no setter.
     */
    public record IntValue(int value) {
        public int getAsInt() {
            return value;
        }
    }

    public record DoubleValue(double value) {
        public double getAsDouble() {
            return value;
        }
    }
}
