// Stand-in for Minecraft's Entity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An object in a level. Holds its level, position (the bounding box follows it), motion, rotation,
 * UUID and id, removal, fire, name and Forge's persistent data; saving and loading write them to NBT.
 */
public abstract class Entity {
    /** Source of entity ids. */
    protected static final java.util.concurrent.atomic.AtomicInteger f_19843_ =
            new java.util.concurrent.atomic.AtomicInteger();

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION
    }

    private final EntityType<?> type;
    private final net.minecraft.world.level.Level level;
    private int id = f_19843_.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;
    private RemovalReason removalReason;
    private boolean noGravity, invulnerable, invisible, silent, customNameVisible;
    private int remainingFireTicks;
    private net.minecraft.network.chat.Component customName;
    private CompoundTag persistentData;

    /** Ticks lived. */
    public int f_19797_;
    /** Ticks left in which damage is ignored. */
    public int f_19802_;
    /** Motion changed by a hit and must be sent to clients. */
    public boolean f_19864_;
    /** Moves through blocks. */
    public boolean f_19794_;
    /** Bumped into something sideways / up or down in the last move. */
    public boolean f_19862_;
    public boolean f_19863_;
    /** Distance fallen since last on the ground. */
    public float f_19789_;
    /** Position in the previous tick. */
    public double f_19854_, f_19855_, f_19856_;
    /** Position when the last tick started (used for interpolation). */
    public double f_19790_, f_19791_, f_19792_;
    /** Rotation in the previous tick. */
    public float f_19859_, f_19860_;
    protected final net.minecraft.util.RandomSource f_19796_;
    /** Synced data of this entity. */
    protected final net.minecraft.network.syncher.SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, net.minecraft.world.level.Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6f, 1.8f) : type.m_20680_();
        this.f_19796_ = net.minecraft.util.RandomSource.m_216335_(uuid.getLeastSignificantBits());
        this.f_19804_ = new net.minecraft.network.syncher.SynchedEntityData(this);
        this.m_8097_();
        // Forge's size event is posted as the entity is made too.
        this.eyeHeight = eyeHeight(Pose.STANDING, dimensions);
        resize(dimensions);
        this.m_6034_(0, 0, 0);
    }

    // ------------------------------------------------------------------ subclass hooks

    /** Declares the synced data fields. */
    protected void m_8097_() { }

    /** Reads the subclass's saved fields. */
    protected void m_7378_(CompoundTag tag) { }

    /** Writes the subclass's saved fields. */
    protected void m_7380_(CompoundTag tag) { }

    /**
     * One game tick: remembers the last position and rotation and counts the tick; on the server
     * a burning entity that fire can hurt takes 1 fire damage on each 20th tick of fire left.
     */
    public void m_8119_() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        // In the game a client clears the fire instead, and a fire-immune entity loses 4 fire
        // ticks a tick; here every entity loses 1.
        if (remainingFireTicks > 0) {
            if (level != null && !level.f_46443_ && !m_5825_() && remainingFireTicks % 20 == 0)
                m_6469_(m_269291_().m_269387_(), 1.0f);
            remainingFireTicks--;
        }
        if (f_19802_ > 0) f_19802_--;
    }

    /** The spawn packet sent to clients. */
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
        return null;
    }

    // ------------------------------------------------------------------ identity

    public net.minecraft.world.level.Level m_9236_() { return level; }
    public net.minecraft.world.level.Level level() { return m_9236_(); }

    /** The server of this entity's level, or null on a client. */
    public net.minecraft.server.MinecraftServer m_20194_() {
        return level instanceof net.minecraft.server.level.ServerLevel sl ? sl.m_7654_() : null;
    }
    public net.minecraft.server.MinecraftServer getServer() { return m_20194_(); }

    public EntityType<?> m_6095_() { return type; }
    public EntityType<?> getType() { return m_6095_(); }

    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }

    public UUID m_20148_() { return uuid; }

    /** True when {@code other} is this entity. */
    public boolean m_7306_(Entity other) { return this == other; }

    // ------------------------------------------------------------------ position

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getX() { return m_20185_(); }
    public double getY() { return m_20186_(); }
    public double getZ() { return m_20189_(); }

    /** Height at {@code scale} of the body (0 feet, 1 top). */
    public double m_20227_(double scale) { return y + dimensions.f_20378_ * scale; }

    public int m_146903_() { return net.minecraft.util.Mth.m_14107_(x); }
    public int m_146907_() { return net.minecraft.util.Mth.m_14107_(z); }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }

    /** Position interpolated between the last tick and this one. */
    public Vec3 m_20318_(float partial) {
        return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial,
                f_19856_ + (z - f_19856_) * partial);
    }

    public net.minecraft.core.BlockPos m_20183_() { return net.minecraft.core.BlockPos.m_274561_(x, y, z); }
    public net.minecraft.core.BlockPos blockPosition() { return m_20183_(); }

    /** Sets the position and moves the bounding box with it. */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double w = dimensions.f_20377_ / 2.0;
        this.bb = new AABB(x - w, y, z - w, x + w, y + dimensions.f_20378_, z + w);
    }

    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    /** Places the entity, turned, and makes that its previous position too. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    /**
     * Moves by {@code delta}. Only a fall collides: it stops on the highest block collision box
     * top below, and the entity is then on the ground; sideways moves pass through blocks.
     */
    public void m_6478_(MoverType type, Vec3 delta) {
        double dy = delta.f_82480_;
        if (!f_19794_ && dy < 0) {
            AABB box = bb.m_82386_(delta.f_82479_, 0, delta.f_82481_);
            for (net.minecraft.core.BlockPos p : net.minecraft.core.BlockPos.m_121976_((int) Math.floor(box.f_82288_),
                    (int) Math.floor(box.f_82289_ + dy), (int) Math.floor(box.f_82290_), (int) Math.floor(box.f_82291_ - 1.0E-7),
                    (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82293_ - 1.0E-7))) {
                net.minecraft.world.phys.shapes.VoxelShape shape = level.m_8055_(p).m_60812_(level, p);
                if (shape.m_83281_()) continue;
                double top = p.m_123342_() + shape.m_83297_(net.minecraft.core.Direction.Axis.Y);
                if (top <= box.f_82289_ + 1.0E-7 && top - box.f_82289_ > dy) dy = top - box.f_82289_;
            }
        }
        onGround = dy > delta.f_82480_;
        m_6034_(x + delta.f_82479_, y + dy, z + delta.f_82481_);
    }

    public AABB m_20191_() { return bb; }
    public AABB getBoundingBox() { return m_20191_(); }

    /** Box used to decide whether the entity is rendered. */
    public AABB m_6921_() { return m_20191_(); }

    /**
     * The game scales this limit by the bounding box size and the view scale; here it is a fixed
     * 64 blocks.
     */
    public boolean m_6783_(double distanceSqr) { return distanceSqr < 64.0 * 64.0; }

    /** The size its type gives it in a pose. */
    public EntityDimensions m_6972_(Pose pose) { return type == null ? EntityDimensions.m_20395_(0.6f, 1.8f) : type.m_20680_(); }

    /** Takes the dimensions from {@link #m_6972_} again, through Forge's size event, and rebuilds the box. */
    public void m_6210_() {
        // The game takes the size for the entity's current pose; here the standing size is always
        // used.
        resize(m_6972_(Pose.STANDING));
        m_6034_(x, y, z);
    }

    /** Posts Forge's {@code EntityEvent.Size} for a new size and keeps the size and eye height it returns. */
    private void resize(EntityDimensions size) {
        net.minecraftforge.event.entity.EntityEvent.Size e = new net.minecraftforge.event.entity.EntityEvent.Size(
                this, Pose.STANDING, dimensions, size, eyeHeight, eyeHeight(Pose.STANDING, size));
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(e);
        this.dimensions = e.getNewSize();
        this.eyeHeight = e.getNewEyeHeight();
    }

    /** Eye height for a pose and size: 0.85 of the height (living entities have their own). */
    float eyeHeight(Pose pose, EntityDimensions size) { return size.f_20378_ * 0.85f; }

    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }

    public float m_20192_() { return eyeHeight; }

    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); }
    public Vec3 getEyePosition() { return m_146892_(); }

    public Vec3 m_20299_(float partial) {
        Vec3 at = m_20318_(partial);
        return new Vec3(at.f_82479_, at.f_82480_ + m_20192_(), at.f_82481_);
    }

    public double m_20280_(Entity other) { return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_()); }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    // ------------------------------------------------------------------ motion and rotation

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void setDeltaMovement(double x, double y, double z) { m_20334_(x, y, z); }

    /** Adds to the motion. */
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); }

    /** Pushed by another entity. */
    public void m_7334_(Entity other) { }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }

    public float m_6080_() { return 0.0f; }
    public void m_5616_(float yHeadRot) { }

    public Vec3 m_20154_() { return m_20252_(1.0f); }
    /**
     * The partial tick is ignored here; the game interpolates from the previous tick's rotation
     * when it is below 1.
     */
    public Vec3 m_20252_(float partial) { return Vec3.m_82498_(xRot, yRot); }

    /** The horizontal direction the entity faces. */
    public net.minecraft.core.Direction m_6350_() {
        int q = net.minecraft.util.Mth.m_14107_(yRot / 90.0 + 0.5) & 3;
        return switch (q) {
            case 0 -> net.minecraft.core.Direction.SOUTH;
            case 1 -> net.minecraft.core.Direction.WEST;
            case 2 -> net.minecraft.core.Direction.NORTH;
            default -> net.minecraft.core.Direction.EAST;
        };
    }

    /** Whether the last move's fall stopped on a block. */
    private boolean onGround;

    public boolean m_20096_() { return onGround; }

    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    public void m_274367_(float step) { }

    /** Slowed down inside a block such as cobweb. */
    public void m_7601_(net.minecraft.world.level.block.state.BlockState state, Vec3 factor) { }

    public boolean m_20069_() { return false; }
    public boolean m_20071_() { return false; }
    public boolean m_20077_() { return false; }

    // ------------------------------------------------------------------ state flags

    public boolean m_6084_() { return !m_213877_(); }
    public boolean isAlive() { return m_6084_(); }
    public boolean m_5833_() { return false; }
    public boolean isSpectator() { return m_5833_(); }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_142391_() { return true; }
    private boolean shiftKeyDown;
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }

    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }

    public void m_20225_(boolean silent) { this.silent = silent; }

    public boolean m_5825_() { return false; }
    public int m_20094_() { return remainingFireTicks; }
    public void m_7311_(int ticks) { this.remainingFireTicks = ticks; }
    /**
     * Fire protection on a living entity does not shorten the burn here, as it does in the game.
     */
    public void m_20254_(int seconds) { if (seconds * 20 > remainingFireTicks) remainingFireTicks = seconds * 20; }

    /** The entity this one rides, or null. */
    private Entity vehicle;

    /** isPassenger. */
    public boolean m_20159_() { return vehicle != null; }

    /** getVehicle. */
    public Entity m_20202_() { return vehicle; }

    /** startRiding: this entity rides {@code vehicle} (null gets off) and stands where it is. */
    public boolean m_20329_(Entity vehicle) {
        // Always accepted here; the game can refuse a ride and also adds this entity to the
        // vehicle's passengers.
        this.vehicle = vehicle;
        if (vehicle != null) m_146884_(vehicle.m_20182_());
        return true;
    }

    // ------------------------------------------------------------------ names

    public net.minecraft.network.chat.Component m_7770_() { return customName; }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(net.minecraft.network.chat.Component name) { this.customName = name; }
    public void setCustomName(net.minecraft.network.chat.Component name) { m_6593_(name); }
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }
    public void setCustomNameVisible(boolean visible) { m_20340_(visible); }

    /** The custom name, or the type's description. */
    public net.minecraft.network.chat.Component m_5446_() {
        if (customName != null) return customName;
        return type != null ? type.m_20676_() : net.minecraft.network.chat.Component.m_237113_("entity");
    }

    /** Messages to an entity go nowhere; players keep them. */
    public void m_213846_(net.minecraft.network.chat.Component message) { }

    /** Sounds do nothing here. */
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) { }

    // ------------------------------------------------------------------ damage and removal

    public net.minecraft.world.damagesource.DamageSources m_269291_() { return level.m_269111_(); }

    /** Plain entities take no damage. */
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    /** isInvulnerableTo: an invulnerable entity takes nothing, a fire-immune one no fire. */
    public boolean m_6673_(net.minecraft.world.damagesource.DamageSource source) {
        // The game also counts a removed entity as invulnerable and lets sources that bypass
        // invulnerability through; neither check is made here.
        return invulnerable || m_5825_() && source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_);
    }

    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player,
                                                         net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public boolean m_213877_() { return removalReason != null; }

    public void m_142687_(RemovalReason reason) { this.removalReason = reason; }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    /** Called on a client when the entity leaves. */
    public void m_142036_() { }

    // ------------------------------------------------------------------ saving

    /** Forge's per-entity data that the mod keeps with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Writes position, motion, rotation, UUID, flags, persistent data and the subclass fields. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // The game saves these as the lists Pos, Motion and Rotation and Fire as a short, so these
        // tags do not match its layout.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128405_("Fire", remainingFireTicks);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** Reads what {@link #m_20240_} wrote. */
    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        m_146922_(tag.m_128457_("YRot"));
        m_146926_(tag.m_128457_("XRot"));
        if (tag.m_128441_("UUID")) uuid = tag.m_128342_("UUID");
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
        // Its size is taken afresh, so saved data that sizes it (Forge's size event reads it) takes hold.
        m_6210_();
    }

    // ------------------------------------------------------------------ players and picking

    /** A player's client started tracking this entity. */
    public void m_6452_(net.minecraft.server.level.ServerPlayer player) { }

    /** Whether it may go through portals. */
    public boolean m_6072_() { return true; }

    /** The item a creative player picks from it; none here. */
    public net.minecraft.world.item.ItemStack m_142340_() { return net.minecraft.world.item.ItemStack.f_41583_; }

    /** The block the entity looks at within {@code distance} (fluids are not told apart here). */
    public net.minecraft.world.phys.HitResult m_19907_(double distance, float partial, boolean fluids) {
        Vec3 eye = m_20299_(partial);
        Vec3 to = eye.m_82549_(m_20252_(partial).m_82490_(distance));
        return level.m_45547_(new net.minecraft.world.level.ClipContext(eye, to,
                net.minecraft.world.level.ClipContext.Block.VISUAL, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    // ------------------------------------------------------------------ Forge extensions

    /** Whether the entity is made of part entities (Forge). */
    public boolean isMultipartEntity() { return false; }

    /** The part entities (Forge); none by default. */
    public net.minecraftforge.entity.PartEntity<?>[] getParts() { return null; }


    /** No capabilities by default. */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(
            net.minecraftforge.common.capabilities.Capability<T> cap, net.minecraft.core.Direction side) {
        return net.minecraftforge.common.util.LazyOptional.empty();
    }

    /** The capability for no particular side (Forge). */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(
            net.minecraftforge.common.capabilities.Capability<T> cap) {
        return getCapability(cap, null);
    }

    public void invalidateCaps() { }
}
