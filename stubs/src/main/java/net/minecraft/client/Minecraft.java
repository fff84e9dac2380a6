/* Stand-in for Minecraft 1.20.1's Minecraft: the client, with its local player, level, screen and window size. */
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    public boolean singleplayerServer;
    public int windowWidth = 427;
    public int windowHeight = 240;

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** hasSingleplayerServer */
    public boolean m_91091_() {
        return singleplayerServer;
    }

    /** setScreen: the new screen is initialised at the window size. */
    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, windowWidth, windowHeight);
        }
    }

    /** The client joining a world: its local player stands where the given server-side player stands. */
    public void joinWorld(Entity serverPlayer, boolean singleplayer) {
        if (f_91073_ == null) f_91073_ = new ClientLevel();
        if (f_91074_ == null) f_91074_ = new LocalPlayer(f_91073_);
        f_91074_.m_6034_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_());
        this.singleplayerServer = singleplayer;
    }

    public void leaveWorld() {
        f_91073_ = null;
        f_91074_ = null;
        singleplayerServer = false;
    }
}
