/* Stand-in for Minecraft 1.20.1's Entity: position, rotation, tags, UUID, removed flag, motion, synched data and NBT save/load. */
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    private final EntityType<?> type;
    private final Level level;
    private final Set<String> tags = new HashSet<>();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean removed;
    private boolean noGravity;
    private boolean invulnerable;
    protected float fallDistance;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.m_8097_();
    }

    /** defineSynchedData */
    protected abstract void m_8097_();
    /** readAdditionalSaveData */
    protected abstract void m_7378_(CompoundTag tag);
    /** addAdditionalSaveData */
    protected abstract void m_7380_(CompoundTag tag);

    /** level */
    public Level m_9236_() { return level; }
    /** getEntityData */
    public SynchedEntityData m_20088_() { return f_19804_; }
    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    /** teleportTo */
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    /** setYRot */
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /** setXRot */
    public void m_146926_(float xRot) { this.xRot = xRot; }
    /** getDirection: the horizontal facing of the yaw. */
    public Direction m_6350_() { return Direction.m_122364_(yRot); }
    public float eyeHeight() { return type.height() * 0.85F; }
    /** getEyePosition */
    public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight(), z); }
    /** getLookAngle */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    /** getBoundingBox */
    public AABB m_20191_() {
        double half = type.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }
    /** distanceToSqr */
    public double m_20238_(Vec3 point) { return m_20182_().m_82557_(point); }
    /** pick: the block face the entity looks at within the distance. */
    public HitResult m_19907_(double distance, float partialTicks, boolean fluids) {
        // Ignores partialTicks and fluids and casts from the current eye position, unlike
        // Minecraft, which interpolates by partialTicks and lets fluids stop the ray when asked.
        Vec3 eye = m_146892_();
        return level.clipBlocks(eye, eye.m_82549_(m_20154_().m_82490_(distance)));
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }
    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    /** push */
    public void m_5997_(double dx, double dy, double dz) { this.deltaMovement = deltaMovement.m_82549_(new Vec3(dx, dy, dz)); }
    /** resetFallDistance */
    public void m_183634_() { this.fallDistance = 0.0F; }
    /** setNoGravity */
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_20147_() { return invulnerable; }

    /** getTags: the live set. */
    public Set<String> m_19880_() { return tags; }
    /** addTag */
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
    /** removeTag */
    public boolean m_20137_(String tag) { return tags.remove(tag); }

    /** discard */
    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }
    /** isRemoved */
    public boolean m_213877_() { return removed; }
    /** isAlive */
    public boolean m_6084_() { return !removed; }
    /** isSpectator */
    public boolean m_5833_() { return false; }
    /** hurt: plain entities take no damage. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Position and rotation go in as separate X, Y, Z, YRot and XRot numbers and motion is not
        // saved, unlike Minecraft's Pos, Rotation and Motion lists.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invulnerable", invulnerable);
        CompoundTag savedTags = new CompoundTag();
        // Tags are saved as a compound of true flags, unlike Minecraft, which saves them as a list
        // of strings.
        for (String entry : tags) savedTags.m_128379_(entry, true);
        tag.m_128365_("Tags", savedTags);
        m_7380_(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        yRot = tag.m_128457_("YRot");
        xRot = tag.m_128457_("XRot");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        // Clears the tags on every load, unlike Minecraft, which replaces them only when the save
        // has a Tags entry.
        tags.clear();
        tags.addAll(tag.m_128469_("Tags").m_128431_());
        m_7378_(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_20182_() + "]";
    }
}
