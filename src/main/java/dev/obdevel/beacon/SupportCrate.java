/*
 * Runs a supply parcel entity that drops at a fixed speed while a synced falling flag is set,
 * stops when it lands, and then either opens as a chest menu or, when toPad is set, passes every
 * stack to DronePad.store on the server and disappears. Its items live in one 36-slot container
 * that setContents fills from a list of item tags. Saved data is also loaded through setContents,
 * which fixes the menu's row count. The parcel is discarded when it is closed empty, after the pad
 * hand-off, or after 36000 ticks.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Support Parcel: a crate that drops under a chute, lands, and then either
 * opens as a chest-style container or hands its contents to the drone pad.
 */
final class SupportCrate {
    private SupportCrate() {}

    static final class ParcelEntity extends Entity {
        /**
         * Synced so that the client's culling box and the server's interact check see the same
         * falling state; it is registered as false in m_8097_.
         */
        private static final EntityDataAccessor<Boolean>
                FALLING = SynchedEntityData
                .m_135353_(ParcelEntity.class, EntityDataSerializers.f_135035_);
        /**
         * Counted on both sides and saved, but only the server acts on it, at the expiry check in
         * m_8119_.
         */
        private int age;
        // 1..4 rows of 9 — small parcels open as small chests.
        private int rows = 1;
        /**
         * The interact method indexes this array with rows - 1, so it needs exactly one entry for
         * each row count from 1 to 4, in order.
         */
        private static final MenuType<?>[] ROWS = {
                MenuType.f_39957_,
                MenuType.f_39958_,
                MenuType.f_39959_,
                MenuType.f_39960_};

        ParcelEntity(EntityType<? extends ParcelEntity> type, Level level) {
            super(type, level);
        }

        /**
         * Clears the box and then packs non-empty stacks into slots 0, 1, 2 and so on, skipping
         * empty ones. It stops once all 36 slots are used, so extra entries are dropped.
         */
        void setContents(ListTag list) {
            box.m_6211_();
            int n = 0;
            for (Tag t : list) {
                if (n >= box.m_6643_()) break;
                ItemStack s = ItemStack.m_41712_((CompoundTag) t);
                if (!s.m_41619_()) box.m_6836_(n++, s);
            }
            // The row count is the item count rounded up to whole rows of 9, clamped to 1..4. For
            // example, 10 stacks give (10+8)/9 = 2 rows, 0 stacks give 1 row, and 36 give 4.
            rows = Math.max(1, Math.min(4, (n + 8) / 9));
        }

        // set when the landed parcel should unload onto the drone pad
        boolean toPad;
        void setFalling(boolean falling) {
            f_19804_.m_135381_(FALLING, falling);
        }
        boolean falling() {
            return f_19804_.m_135370_(FALLING);
        }
        /** While falling, widen the culling box and stretch it upward so the
         *  crate keeps rendering during the drop. */
        @Override
        public AABB m_6921_() {
            // The box is widened by 3 on each horizontal side and reaches 5.5 higher.
            return falling()
                    ? m_20191_().m_82377_(3D, 0D, 3D).m_82363_(0D, 5.5D, 0D)
                    : super.m_6921_();
        }
        @Override
        protected void m_8097_() {
            f_19804_.m_135372_(FALLING, false);
        }
        @Override
        public boolean m_6087_() {
            // The parcel can be targeted only while alive, which is what lets players right-click
            // it.
            return m_6084_();
        }
        @Override
        public boolean m_6094_() {
            return false;
        }

        final SimpleContainer box =
                new SimpleContainer(36) {
                    @Override
                    public boolean m_6542_(Player player) {
                        // The squared distance is compared with 64, so players can keep the menu
                        // open only within 8 blocks.
                        return m_6084_() && player.m_20280_(ParcelEntity.this) <= 64D;
                    }
                    @Override
                    public void m_5856_(Player player) {
                        m_9236_()
                                .m_6263_(
                                        null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11725_, SoundSource.NEUTRAL, 1.0F, 1.1F);
                    }
                    @Override
                    public void m_5785_(Player player) {
                        // Closing is handled only on the server, and only for a parcel that is
                        // still alive, so a discarded parcel is not discarded twice.
                        if (m_9236_().f_46443_ || !m_6084_()) return;
                        // closing on an empty parcel pops it — you took it all
                        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11724_, SoundSource.NEUTRAL, 1.0F, 1.0F);
                        // A parcel that still holds items stays in the world for a later visit.
                        if (m_7983_()) {
                            if (m_9236_() instanceof ServerLevel sl)
                                sl.m_8767_(ParticleTypes.f_123796_,
                                        m_20185_(), m_20186_() + 0.5D, m_20189_(), 10, 0.3D, 0.3D, 0.3D, 0.02D);
                            m_146870_();
                        }
                    }
                };

        @Override
        public void m_8119_() {
            super.m_8119_();
            age++;
            // This branch runs on both sides, and the synced flag keeps the client's motion in
            // step.
            if (falling()) {
                // chute drop: slow fall, stop dead on impact
                m_20334_(0D, -0.4D, 0D);
                m_6478_(MoverType.SELF, m_20184_());
                // Hitting a wall also ends the fall, so a parcel caught on a ledge still becomes
                // openable.
                if (m_20096_() || f_19863_) {
                    setFalling(false);
                    m_20256_(Vec3.f_82478_);
                    if (!m_9236_().f_46443_) m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                            SoundEvents.f_11724_, SoundSource.NEUTRAL, 1.4F, 0.6F);
                }
            } else if (!m_20096_() && !m_20068_()) {
                // This is also set fresh each tick, giving a constant 0.08 per tick fall instead
                // of accumulating gravity.
                m_20334_(0D, -0.08D, 0D);
                m_6478_(MoverType.SELF, m_20184_());
            }
            // pad-bound parcels hand their whole contents to the drone pad once landed
            if (toPad && !falling() && m_9236_() instanceof ServerLevel sl) {
                // This runs on the same tick as landing, because the falling flag was cleared
                // above. Each slot is emptied as it is read, so the items end up only on the pad.
                ArrayList<ItemStack> drops = new ArrayList<>();
                for (int i = 0; i < box.m_6643_(); i++) {
                    ItemStack s = box.m_8016_(i);
                    if (!s.m_41619_()) drops.add(s);
                }
                DronePad.store(DroneData.get(sl), drops);
                sl.m_8767_(ParticleTypes.f_123796_,
                        m_20185_(), m_20186_() + 0.4D, m_20189_(), 10, 0.3D, 0.2D, 0.3D, 0.02D);
                sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12013_, SoundSource.BLOCKS, 1.0F, 0.7F);
                m_146870_();
                // Returning skips the expiry check for an entity that has already been discarded.
                return;
            }
            // 20 * 30 * 60 = 36000 ticks, which is 30 minutes at 20 ticks per second.
            if (!m_9236_().f_46443_ && age > 20 * 30 * 60) {
                // half an hour unopened: spill the contents and vanish
                Containers.m_19002_(m_9236_(), m_20183_(), box);
                m_146870_();
            }
        }

        @Override
        public InteractionResult m_6096_(Player player, InteractionHand hand) {
            // The client reports success at once, and only the server opens the menu.
            if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
            // can't be opened while still falling
            if (falling()) return InteractionResult.PASS;
            // The rows value is always between 1 and 4 here, because it starts at 1 and
            // setContents clamps it.
            player.m_5893_(new SimpleMenuProvider(
                    (id, inv, p) -> new ChestMenu(
                            ROWS[rows - 1], id, inv, box, rows),
                    Component.m_237115_("entity.eternal_defense.support_parcel")));
            return InteractionResult.CONSUME;
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            // Contents are read through setContents, so stacks are repacked from slot 0 and the
            // row count is recomputed from the saved count.
            setContents(tag.m_128437_("Contents", 10));
            age = tag.m_128451_("Age");
            setFalling(tag.m_128471_("Falling"));
            toPad = tag.m_128471_("ToPad");
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            tag.m_128379_("ToPad", toPad);
            ListTag items = new ListTag();
            for (int i = 0; i < box.m_6643_(); i++) {
                // Only non-empty stacks are written, without slot indexes, so gaps between items
                // close up when the parcel is loaded.
                if (!box.m_8020_(i).m_41619_()) items.add(box.m_8020_(i).m_41739_(new CompoundTag()));
            }
            tag.m_128365_("Contents", items);
            tag.m_128405_("Age", age);
            tag.m_128379_("Falling", falling());
        }

        @Override
        public Packet<ClientGamePacketListener> m_5654_() {
            // The Forge spawn packet is used so the client creates this custom entity type.
            return NetworkHooks.getEntitySpawningPacket(this);
        }
    }

}
