/* Stand-in for Minecraft 1.20.1's Level: block states by position (air elsewhere), time, a seeded random, entities by UUID,
 * and recorded sounds and game events the host can read; sky light is 15 where nothing solid is above, block light 0. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("minecraft", "overworld"));
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final RandomSource random;
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;
    private int highestBlock = MIN_BUILD_HEIGHT;

    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<GameEventRecord> gameEvents = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.random = RandomSource.m_216335_(seed);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Unset positions and those outside the build height all read as plain air; Minecraft
        // gives void air outside the build height.
        BlockState state = blocks.get(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    /** setBlock */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos key = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        // Flags are ignored, no neighbour, light or client updates run, and the result is always
        // true; Minecraft's setBlock returns false outside the build height.
        if (state.m_60795_()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
            highestBlock = Math.max(highestBlock, key.m_123342_());
        }
        return true;
    }

    /** getGameTime */
    public long m_46467_() { return gameTime; }
    /** getDayTime */
    public long m_46468_() { return dayTime; }
    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    /** getRandom */
    public RandomSource m_213780_() { return random; }
    /** isClientSide */
    public boolean m_5776_() { return clientSide; }
    /** getMinBuildHeight */
    public int m_141937_() { return MIN_BUILD_HEIGHT; }
    /** damageSources */
    public DamageSources m_269111_() { return damageSources; }
    /** getBiome */
    public Holder<Biome> m_204166_(BlockPos pos) { return Holder.direct(Biome.PLAINS); }

    /** getBrightness */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) {
            return 0;
        }
        for (int y = pos.m_123342_() + 1; y <= highestBlock; y++) {
            if (m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_280555_()) {
                return 0;
            }
        }
        return 15;
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.containsKey(entity.m_20148_())) {
            return false;
        }
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    /** Called by Entity.m_146870_. */
    public void removeEntity(Entity entity) {
        entities.remove(entity.m_20148_());
    }

    public Entity entityById(UUID id) {
        return entities.get(id);
    }

    public Collection<Entity> entities() {
        return Collections.unmodifiableCollection(new ArrayList<>(entities.values()));
    }

    /** getEntities(except, box, predicate) */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity != except && entity.m_20191_().m_82381_(box) && predicate.test(entity)) found.add(entity);
        }
        return found;
    }

    /** getEntities(test, box, predicate) */
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            T cast = test.m_141992_(entity);
            if (cast != null && entity.m_20191_().m_82381_(box) && predicate.test(cast)) found.add(cast);
        }
        return found;
    }

    /** playSound */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Recorded even for the given player; Minecraft's server sends the sound to nearby players
        // other than that one.
        sounds.add(new PlayedSound(pos, sound, source, volume, pitch));
    }

    /** gameEvent */
    public void m_220407_(GameEvent event, BlockPos pos, GameEvent.Context context) {
        gameEvents.add(new GameEventRecord(event, pos, context));
    }

    /** isUnobstructed: no living entity stands in the state's collision shape at pos. */
    public boolean m_45752_(BlockState state, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.m_60812_(this, pos);
        for (AABB box : shape.m_83299_()) {
            AABB placed = box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            for (Entity entity : entities()) {
                // Only living entities count and the collision context goes unused; Minecraft
                // checks every entity that blocks building.
                if (entity instanceof LivingEntity && entity.m_20191_().m_82381_(placed)) return false;
            }
        }
        return true;
    }

    /** The first block face the segment crosses: outlines of non-air blocks, tested block by block along the way. */
    public BlockHitResult clipBlocks(Vec3 from, Vec3 to) {
        // Samples the segment every 1/16 block and tests the 3x3x3 blocks around each sample,
        // where Minecraft's clip walks the crossed voxels exactly.
        double length = from.m_82554_(to);
        int steps = Math.max(1, (int) Math.ceil(length * 16));
        BlockPos last = null;
        for (int step = 0; step <= steps; step++) {
            Vec3 point = from.m_82549_(to.m_82546_(from).m_82490_((double) step / steps));
            BlockPos pos = BlockPos.m_274446_(point);
            if (pos.equals(last)) continue;
            last = pos;
            for (BlockPos candidate : BlockPos.m_121940_(pos.m_7918_(-1, -1, -1), pos.m_7918_(1, 1, 1))) {
                BlockHitResult hit = clipBlock(candidate, from, to);
                if (hit != null) return hit;
            }
        }
        Vec3 direction = to.m_82546_(from);
        return BlockHitResult.m_82426_(to, Direction.m_122364_(Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_))), BlockPos.m_274446_(to));
    }

    private BlockHitResult clipBlock(BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return null;
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AABB box : state.m_60808_(this, pos).m_83299_()) {
            AABB placed = box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            Vec3 entry = placed.m_82371_(from, to).orElse(null);
            if (entry == null || placed.m_82390_(from)) continue;
            double distance = from.m_82557_(entry);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new BlockHitResult(entry, faceAt(placed, entry), pos, false);
            }
        }
        return best;
    }

    private static Direction faceAt(AABB box, Vec3 point) {
        double[] gaps = {
                Math.abs(point.f_82480_ - box.f_82289_), Math.abs(point.f_82480_ - box.f_82292_),
                Math.abs(point.f_82481_ - box.f_82290_), Math.abs(point.f_82481_ - box.f_82293_),
                Math.abs(point.f_82479_ - box.f_82288_), Math.abs(point.f_82479_ - box.f_82291_)};
        // Picks the face whose plane lies nearest the entry point, ties going to the earlier
        // Direction constant; Minecraft's AABB clip reports the face actually crossed.
        int nearest = 0;
        for (int index = 1; index < gaps.length; index++) if (gaps[index] < gaps[nearest]) nearest = index;
        return Direction.values()[nearest];
    }

    public record PlayedSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public record GameEventRecord(GameEvent event, BlockPos pos, GameEvent.Context context) {
    }
}
