/*
 * J3: TimberTalesConfig reads config/timber_tales.json once, when its class loads. Each case loads
 * the class afresh in its own class loader, with the config folder pointed at a new folder.
 */
package com.velverex.timbertales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks how TimberTalesConfig reads, clamps and writes its JSON file by loading the class afresh
 * for each case. Each load runs the class's read against whatever file the case has put in the
 * JUnit temporary folder. loadConfig builds a child class loader over the mod's classes and the
 * FMLPaths classes, points that loader's FMLPaths.CONFIGDIR at configDir, and only then
 * initializes the config class. saved() and intValue then read back what the file and the static
 * fields hold. A case must write its file before calling loadConfig, because the read happens
 * during class initialization.
 */
class ConfigFileTest {
    /**
     * JUnit gives each test method a new empty folder here, so a case starts with no config file
     * unless it writes one.
     */
    @TempDir
    Path configDir;

    private Path file() {
        return configDir.resolve("timber_tales.json");
    }

    /** Loads TimberTalesConfig in a fresh class loader whose FMLPaths points at configDir. */
    private Class<?> loadConfig() throws Exception {
        // These are the code-source roots of the compiled mod classes and of the FMLPaths classes,
        // from which the new loader defines its own copies.
        URL classes = TimberTalesConfig.class.getProtectionDomain().getCodeSource().getLocation();
        URL stubs = net.minecraftforge.fml.loading.FMLPaths.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent is the platform loader, not the test's application loader, so parent
        // delegation cannot find the mod or FMLPaths. The URLs above then supply copies whose
        // static state starts unset.
        URLClassLoader loader = new URLClassLoader(new URL[] {classes, stubs}, ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Gson comes from the test's own class path; the mod and the stand-in are loaded afresh.
                if (name.startsWith("com.google.gson")) return ConfigFileTest.class.getClassLoader().loadClass(name);
                return super.loadClass(name, resolve);
            }
        };
        // FMLPaths must come from this same loader, because setting CONFIGDIR on the test's own
        // copy would not reach the class initialized below.
        Class<?> paths = loader.loadClass("net.minecraftforge.fml.loading.FMLPaths");
        Object configDirConstant = paths.getField("CONFIGDIR").get(null);
        // CONFIGDIR's set(Path) is called reflectively because its type belongs to the other
        // loader and cannot be named here.
        paths.getMethod("set", Path.class).invoke(configDirConstant, configDir);
        // Passing true initializes TimberTalesConfig now, which is where its static state reads
        // the file and, as the cases show, writes it back.
        return Class.forName("com.velverex.timbertales.TimberTalesConfig", true, loader);
    }

    /**
     * Reads a public static field of the freshly loaded config and calls getAsInt on its value by
     * reflection, since the value's class is only known at run time.
     */
    private static int intValue(Class<?> config, String field) throws Exception {
        Object value = config.getField(field).get(null);
        return (int) value.getClass().getMethod("getAsInt").invoke(value);
    }

    /**
     * Parses the file as it is on disk after loading, independent of the config's in-memory
     * values.
     */
    private JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(file())).getAsJsonObject();
    }

    @Test
    void absentFileIsWrittenWithEveryDefault() throws Exception {
        loadConfig();
        JsonObject saved = saved();
        // 18 keys means every setting was written out, not only the few checked below.
        assertEquals(18, saved.size());
        assertEquals("voxel", saved.get("cutStyle").getAsString());
        assertTrue(saved.get("enableTreeFalling").getAsBoolean());
        assertFalse(saved.get("fallTowardCut").getAsBoolean());
        assertEquals(3, saved.get("singleTreeMinCuts").getAsInt());
        assertEquals(60, saved.get("woodChipLifetimeSeconds").getAsInt());
        assertEquals(4, saved.get("maxActiveFallingTrees").getAsInt());
        assertEquals(0.22, saved.get("experimentalBentTrunkStrength").getAsDouble(), 1e-9);
    }

    @Test
    void outOfRangeValuesAreClampedAndWrittenBack() throws Exception {
        // Each key probes one rule: a too-low int, a too-high int, a too-high double, a padded
        // mixed-case string and an object where a boolean belongs.
        Files.writeString(file(), "{\"singleTreeMinCuts\": 0, \"maxScannedLogs\": 9999, \"experimentalBentTrunkStrength\": 9.0,"
                + " \"cutStyle\": \" Natural \", \"enableCutParticles\": {\"nested\": true}}");
        Class<?> config = loadConfig();
        // The static fields already hold the clamped values: 0 rises to 1 and 9999 drops to 512.
        assertEquals(1, intValue(config, "SINGLE_TREE_MIN_CUTS"));
        assertEquals(512, intValue(config, "MAX_SCANNED_LOGS"));
        JsonObject saved = saved();
        assertEquals(1, saved.get("singleTreeMinCuts").getAsInt());
        assertEquals(512, saved.get("maxScannedLogs").getAsInt());
        // 9.0 is brought down to 4.0, the string is trimmed and lowercased, and the wrong-typed
        // object falls back to true.
        assertEquals(4.0, saved.get("experimentalBentTrunkStrength").getAsDouble(), 1e-9);
        assertEquals("natural", saved.get("cutStyle").getAsString());
        assertTrue(saved.get("enableCutParticles").getAsBoolean());
    }

    @Test
    void invalidJsonUsesDefaultsAndLeavesTheFileAlone() throws Exception {
        String broken = "{ this is not json";
        Files.writeString(file(), broken);
        Class<?> config = loadConfig();
        // An unparsable file leaves the defaults in place, here 3 cuts.
        assertEquals(3, intValue(config, "SINGLE_TREE_MIN_CUTS"));
        // Even an explicit save afterwards must not overwrite the unreadable text.
        config.getMethod("save").invoke(null);
        assertEquals(broken, Files.readString(file()));
    }
}
