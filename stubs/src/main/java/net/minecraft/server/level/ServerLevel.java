/* Stand-in for Minecraft 1.20.1's ServerLevel: the server side of a level; particles are recorded, saved data is kept by name,
 * and tick() is what the server does each tick: Forge's level tick events around the level's own tick. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerLevel extends Level {
    private DimensionDataStorage dataStorage = new DimensionDataStorage();
    public final List<SentParticles> particles = new ArrayList<>();

    public ServerLevel() {
        this(Level.f_46428_, 42L);
    }

    public ServerLevel(ResourceKey<Level> dimension, long seed) {
        super(dimension, false, seed);
    }

    /** sendParticles: recorded; returns how many players would see them. */
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new SentParticles(options, x, y, z, count));
        return m_6907_().size();
    }

    /** getEntity(UUID) */
    public Entity m_8791_(UUID id) {
        return entityById(id);
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        return entities();
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** The host loading the level's saved data from disk (what DimensionDataStorage.save wrote). */
    public void loadSavedData(CompoundTag saved) {
        this.dataStorage = new DimensionDataStorage(saved);
    }

    /** tick: the level's own tick; time moves on. */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
    }

    /** One server tick for this level, as the server runs it with Forge's events. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, () -> true));
        m_8793_(() -> true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, () -> true));
    }

    public record SentParticles(ParticleOptions options, double x, double y, double z, int count) {
    }
}
