/*
 * J4: the host opens the config screen from the factory TimberTalesClient registers, as Forge's
 * Mods list does; each button changes and saves the config file, and its label follows.
 */
package com.velverex.timbertales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tests share one Minecraft instance and one config file. Each test leaves any joined world
 * and reads the file again rather than relying on earlier values.
 */
class ClientConfigScreenTest {
    private static final Minecraft MINECRAFT = Minecraft.m_91087_();
    /**
     * An empty screen the config screen is opened from. Pressing Done must make this same object
     * current again.
     */
    private final Screen parent = new Screen(Component.m_237113_("Mods")) {
    };

    @BeforeAll
    static void load() {
        TestHost.load();
    }

    @AfterEach
    void leave() {
        // Leaving the world after every test keeps a world joined in one test from changing
        // whether the fall button is active in the next.
        MINECRAFT.leaveWorld();
    }

    /** Opens the screen as the Mods list does and returns its buttons: cut style, particles, fall toward cut, Done. */
    private List<Button> open() {
        // The factory is found through the extension point the mod registered while loading.
        // orElseThrow fails the test if it is absent.
        ConfigScreenHandler.ConfigScreenFactory factory =
                ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class).orElseThrow();
        // The parent is made the current screen first, as the Mods list would be, and then the
        // config screen built from it replaces it.
        MINECRAFT.m_91152_(parent);
        MINECRAFT.m_91152_(factory.screenFunction().apply(MINECRAFT, parent));
        // Buttons are returned in widget order, which the tests rely on to find each one by
        // position.
        return MINECRAFT.f_91080_.widgets().stream().filter(Button.class::isInstance).map(Button.class::cast).toList();
    }

    private static JsonObject saved() throws Exception {
        // Reads timber_tales.json from the config folder on each call, so each check sees what the
        // button wrote to disk.
        return JsonParser.parseString(Files.readString(FMLPaths.CONFIGDIR.get().resolve("timber_tales.json"))).getAsJsonObject();
    }

    private static String label(Button button) {
        return button.m_6035_().getString();
    }

    @Test
    void buttonsChangeSaveAndRelabelAndDoneShowsTheParent() throws Exception {
        List<Button> buttons = open();
        assertEquals(4, buttons.size());
        Button style = buttons.get(0);
        Button particles = buttons.get(1);
        Button fall = buttons.get(2);
        assertEquals("Cut style: Voxel", label(style));
        // Starting from Voxel, three presses step through natural, classic and voxel, each saved
        // at once. A fourth press leaves it at Natural.
        for (String expected : List.of("natural", "classic", "voxel")) {
            style.m_5691_();
            assertEquals(expected, saved().get("cutStyle").getAsString());
        }
        style.m_5691_();
        assertEquals("Cut style: Natural", label(style));

        assertEquals("Cut particles: ON", label(particles));
        particles.m_5691_();
        assertFalse(saved().get("enableCutParticles").getAsBoolean());
        assertEquals("Cut particles: OFF", label(particles));

        // With no world joined, the fall button's f_93623_ flag is true, and pressing the button
        // saves true and relabels it ON.
        assertTrue(fall.f_93623_);
        fall.m_5691_();
        assertTrue(saved().get("fallTowardCut").getAsBoolean());
        assertEquals("Fall toward cut: ON", label(fall));

        buttons.get(3).m_5691_();
        assertSame(parent, MINECRAFT.f_91080_);
        // Reopened, the labels are built from the saved values.
        assertEquals("Cut style: Natural", label(open().get(0)));
    }

    @Test
    void fallTowardCutIsInactiveOnlyInAWorldThatIsNotTheClientsOwn() throws Exception {
        ServerLevel level = new ServerLevel();
        // joinWorld with true is the case the test name calls the client's own world. false is a
        // world that is not, where the button turns inactive.
        MINECRAFT.joinWorld(TestHost.player(level, 0, 64, 0), true);
        assertTrue(open().get(2).f_93623_);

        MINECRAFT.joinWorld(TestHost.player(level, 0, 64, 0), false);
        Button fall = open().get(2);
        assertFalse(fall.f_93623_);
        // Pressing the inactive button leaves the saved value unchanged, whatever it was before.
        boolean before = saved().get("fallTowardCut").getAsBoolean();
        fall.m_5691_();
        assertEquals(before, saved().get("fallTowardCut").getAsBoolean());
    }
}
