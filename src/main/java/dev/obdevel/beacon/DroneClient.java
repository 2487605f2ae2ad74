/*
 * Registers the client side of the drones and draws them. Mod-bus handlers register a key mapping,
 * extra baked models, entity layer definitions, renderers, menu screens and two player layers. The
 * nested Keys class listens on the game bus each client tick and turns presses of that key into a
 * packet to the server. Static state ties the pieces together: bake fills the arm and pack models
 * that posed() and both player layers read, and armThrow fills the THROWS map that armAt and
 * armPotion read back. Every renderer pushes its pose changes and pops them before it returns or
 * calls super.
 */
package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client side of the drones: the key binding, the extra models, the layers,
 * the renderers and the menu screen bindings.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DroneClient {

    /**
     * Never instantiated; every member is static.
     */
    private DroneClient() {}

    /**
     * Builds a location under the mod namespace in the block folder. For example,
     * model("fulton_balloon") gives eternal_defense:block/fulton_balloon. Each such location only
     * resolves at draw time because models() registers it as an extra model.
     */
    static net.minecraft.resources.ResourceLocation model(String name) {
        return new net.minecraft.resources.ResourceLocation("eternal_defense", "block/" + name);
    }

    static final net.minecraft.resources.ResourceLocation DOOR = model("drone_pad_door");
    static final net.minecraft.resources.ResourceLocation RECOVERY = model("recovery_drone");
    static final net.minecraft.resources.ResourceLocation ROOMBA = model("roomba_drone");
    static final net.minecraft.resources.ResourceLocation ROOMBA_BODY = model("roomba_drone_body");
    static final net.minecraft.resources.ResourceLocation ROOMBA_BRUSH = model("roomba_drone_brush");
    static final net.minecraft.resources.ResourceLocation PACKAGE = model("delivery_drone");
    static final net.minecraft.resources.ResourceLocation PACKAGE_BODY = model("delivery_drone_body");
    static final net.minecraft.resources.ResourceLocation ROTOR = model("delivery_drone_rotor");
    static final net.minecraft.resources.ResourceLocation BALLOON = model("fulton_balloon");
    /**
     * The item icons live in the item folder rather than block, and are registered with the block
     * models so they get baked as well.
     */
    static final net.minecraft.resources.ResourceLocation ICON_RECOVERY =
            new net.minecraft.resources.ResourceLocation("eternal_defense", "item/recovery_drone");
    static final net.minecraft.resources.ResourceLocation ICON_ROOMBA =
            new net.minecraft.resources.ResourceLocation("eternal_defense", "item/roomba_drone");
    static final net.minecraft.resources.ResourceLocation ICON_GUN =
            new net.minecraft.resources.ResourceLocation("eternal_defense", "item/gun_drone");

    /** Rotor pivots in pixels (x, z of the four rotors). */
    static final float[][] ROTORS = {{1, 1}, {15, 1}, {1, 15}, {15, 15}};

    /**
     * Defaults to the U key and only applies while in game. It must be registered through keys()
     * before Keys.tick can read presses from it.
     */
    static final net.minecraft.client.KeyMapping OPEN_PACK = new net.minecraft.client.KeyMapping(
            "key.eternal_defense.open_pack", net.minecraftforge.client.settings.KeyConflictContext.IN_GAME,
            com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, org.lwjgl.glfw.GLFW.GLFW_KEY_U,
            "key.categories.eternal_defense");

    /**
     * Mod-bus registration of the pack key.
     */
    @SubscribeEvent
    public static void keys(net.minecraftforge.client.event.RegisterKeyMappingsEvent event) {
        event.register(OPEN_PACK);
    }

    /** Opens the worn pack's screen through a packet to the server. */
    @net.minecraftforge.fml.common.Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
    static final class Keys {
        /**
         * Acts only in the END phase, so each tick is handled once. The loop drains every queued
         * press, and each press that finds a player with no screen open either sends one OpenWorn
         * packet or shows the none-worn message in the action bar when the chest slot is not a
         * pack type.
         */
        @SubscribeEvent
        public static void tick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
            if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            while (OPEN_PACK.m_90859_()) {
                if (mc.f_91074_ != null && mc.f_91080_ == null) {
                    if (DronePacks.type(mc.f_91074_.m_6844_(EquipmentSlot.CHEST)) == null) {
                        mc.f_91074_.m_5661_(Component.m_237115_(
                                "gui.eternal_defense.drone.pack.none_worn"), true);
                    } else {
                        BeaconNetwork.CHANNEL.sendToServer(new DronePacks.OpenWorn());
                    }
                }
            }
        }
    }

    /**
     * A location that draw() uses but that is absent from this array would have no baked model to
     * draw, so each new extra model must be added here.
     */
    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional event) {
        for (net.minecraft.resources.ResourceLocation rl : new net.minecraft.resources.ResourceLocation[] {
                DOOR, RECOVERY, ROOMBA, ROOMBA_BODY, ROOMBA_BRUSH, PACKAGE, PACKAGE_BODY, ROTOR, BALLOON,
                ICON_RECOVERY, ICON_ROOMBA, ICON_GUN}) {
            event.register(rl);
        }
    }

    /**
     * These definitions must exist before bake and GunRenderer look them up by layer.
     */
    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(BackpackBot.LAYER, BackpackBot::createLayer);
        event.registerLayerDefinition(DronePack.PACK_LAYER, DronePack::createPackLayer);
        event.registerLayerDefinition(DronePack.DRONE_LAYER, DronePack::createDroneLayer);
    }

    /**
     * Bakes the arm and pack models into the static fields that posed() tests for null, then adds
     * both player layers to every skin renderer that is a PlayerRenderer. The cast to Object lets
     * the pattern match run on whatever type getSkin declares.
     */
    @SubscribeEvent
    public static void bake(EntityRenderersEvent.AddLayers event) {
        arm = new BackpackBot.Model(
                event.getEntityModels().m_171103_(BackpackBot.LAYER));
        pack = new DronePack.PackModel(
                event.getEntityModels().m_171103_(DronePack.PACK_LAYER));
        for (String skin : event.getSkins()) {
            if ((Object) event.getSkin(skin)
                    instanceof net.minecraft.client.renderer.entity.player.PlayerRenderer player) {
                player.m_115326_(new FittedLayer(player));
                player.m_115326_(new ClawLayer(player));
            }
        }
    }

    /**
     * Each constructor reference receives the provider context when the game creates the renderer.
     */
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ObdeVel.DRONE_PAD_ENTITY.get(),
                PadRenderer::new);
        event.registerEntityRenderer(ObdeVel.DRONE_FLIGHT.get(),
                FlightRenderer::new);
        event.registerEntityRenderer(ObdeVel.SWEEPER_DRONE.get(),
                SweeperRenderer::new);
        event.registerEntityRenderer(ObdeVel.PACKAGE_DRONE.get(),
                PlacedRenderer::new);
        event.registerEntityRenderer(ObdeVel.GUN_DRONE.get(), GunRenderer::new);
    }

    @SubscribeEvent
    public static void screens(FMLClientSetupEvent event) {
        // The menu-to-screen bindings are deferred through enqueueWork, which runs them on the
        // main thread after the parallel setup step.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(ObdeVel.DRONE_PAD_MENU.get(),
                    DronePadScreen::new);
            MenuScreens.m_96206_(ObdeVel.PACKAGE_MENU.get(),
                    DroneScreens.HoldScreen::new);
            MenuScreens.m_96206_(ObdeVel.DRONE_PACK_MENU.get(),
                    DroneScreens.PackScreen::new);
        });
    }

    /**
     * All standalone models in this class are drawn through here, with one fixed render type and
     * no damage overlay.
     */
    static void draw(PoseStack pose, MultiBufferSource buffer,
                     net.minecraft.resources.ResourceLocation model, int light) {
        SupportClient.draw(pose, buffer, RenderType.m_110463_(), model, light,
                net.minecraft.client.renderer.texture.OverlayTexture.f_118083_);
    }

    /** Rotates by quarter turns about the block's vertical center axis. */
    static void turn(PoseStack pose, int quarters) {
        // Moving to the block center, rotating and moving back makes the turn pivot on the
        // vertical line at x = z = 0.5 instead of the block corner. One quarter is -90 degrees and
        // two quarters are -180 degrees.
        pose.m_85837_(0.5, 0.0, 0.5);
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(-90.0F * quarters));
        pose.m_85837_(-0.5, 0.0, -0.5);
    }

    // ── Backpack Bot ────────────────────────────────────────────────────

    private static BackpackBot.Model arm;
    /**
     * Both models stay null until bake runs. They are single shared instances, so each render call
     * re-poses them before drawing.
     */
    private static DronePack.PackModel pack;

    /** Arm throws in progress — entity id → {throw start game time, potion}. */
    private static final java.util.Map<Integer, Object[]> THROWS = new java.util.HashMap<>();

    /**
     * Stores the current game time and the potion under the entity id. A second throw for the same
     * id replaces the first, and nothing is recorded while no client level exists.
     */
    static void armThrow(int entity, net.minecraft.world.item.ItemStack potion) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            THROWS.put(entity, new Object[] {mc.f_91073_.m_46467_(), potion});
        }
    }

    /**
     * Returns the arm progress from elapsed ticks, including the partial tick. For example, a
     * start at 1000 with the world at 1010 and partial 0.5 gives elapsed 10.5, which is passed to
     * DroneRules.arm. Past 28 ticks the entry is removed and 0 is returned, and an unknown id also
     * gives 0.
     */
    static float armAt(net.minecraft.world.entity.LivingEntity e, float partial) {
        Object[] t = THROWS.get(e.m_19879_());
        if (t == null) return 0F;
        // The start time was stored boxed from a long, so the cast unboxes it back.
        double elapsed = e.m_9236_().m_46467_() - (long) t[0] + partial;
        if (elapsed > 28.0) {
            THROWS.remove(e.m_19879_());   // garbage-collect spent timers
            return 0F;
        }
        return DroneRules.arm(elapsed);
    }

    /**
     * Gives an empty stack when no throw is recorded. It does not check age itself; ClawLayer
     * calls armAt first, which drops expired entries.
     */
    static net.minecraft.world.item.ItemStack armPotion(net.minecraft.world.entity.LivingEntity e) {
        Object[] t = THROWS.get(e.m_19879_());
        return t == null ? net.minecraft.world.item.ItemStack.f_41583_
                : (net.minecraft.world.item.ItemStack) t[1];
    }

    /** The posed worn-suit model (null until models bake), else the passed one. */
    static net.minecraft.client.model.HumanoidModel<?> packModel(boolean deployer,
            net.minecraft.world.entity.LivingEntity entity,
            net.minecraft.world.item.ItemStack stack,
            net.minecraft.client.model.HumanoidModel<?> original) {
        // The stack's tag is passed as the pose data, and the caller's own model is returned while
        // the baked models are still missing.
        net.minecraft.client.model.HumanoidModel<net.minecraft.world.entity.LivingEntity> posed =
                posed(deployer, entity, stack.m_41783_());
        return posed == null ? original : posed;
    }

    /**
     * Poses the worn model: the pack with its docked drone hidden while the
     * drone is out, or the backpack arm at its throw progress. Null until the
     * models are baked.
     */
    private static net.minecraft.client.model.HumanoidModel<net.minecraft.world.entity.LivingEntity>
            posed(boolean deployer, net.minecraft.world.entity.LivingEntity entity,
                  net.minecraft.nbt.CompoundTag data) {
        // The docked drone part is shown only when the tag is absent or its Out flag is false, and
        // it is forced fully folded. Because the pack instance is shared, both values are set on
        // every call.
        if (deployer) {
            if (pack == null) return null;
            boolean out = data != null && data.m_128471_("Out");
            pack.dockedDrone().f_104207_ = !out;
            DronePack.unfold(pack.dockedDrone(), 0F);
            return pack;
        }
        // The non-deployer branch poses the arm's body part with the client's current partial
        // tick.
        if (arm == null) return null;
        BackpackBot.pose(arm.f_102810_, armAt(entity,
                net.minecraft.client.Minecraft.m_91087_().m_91296_()));
        return arm;
    }

    /** Armor sets with their own painted pack textures; others use the default. */
    static final java.util.Set<String> PAINTED = java.util.Set.of(
            "frontier", "worldwars", "modern", "advanced", "exotic");

    /**
     * Picks the texture from the pack kind and the armor set. For example, a deployer on set
     * "modern" gives textures/models/armor/drone_pack_modern.png. A backpack arm with a null or
     * unlisted set gives backpack_bot.png.
     */
    static net.minecraft.resources.ResourceLocation packTexture(boolean deployer,
            ArmorSetMaterials set) {
        String base = deployer ? "drone_pack" : "backpack_bot";
        String suffix = set != null && PAINTED.contains(set.key()) ? "_" + set.key() : "";
        return new net.minecraft.resources.ResourceLocation("eternal_defense",
                "textures/models/armor/" + base + suffix + ".png");
    }

    /** Copies the player model's pose onto the suit model. */
    private static void copy(net.minecraft.client.model.HumanoidModel from,
                             net.minecraft.client.model.HumanoidModel to) {
        // Raw types let any pair of humanoid model parameterizations be passed.
        from.m_102872_(to);
    }

    /**
     * Draws the worn drone pack or backpack arm over the player when the
     * chest slot holds a pack.
     */
    static final class FittedLayer
            extends net.minecraft.client.renderer.entity.layers.RenderLayer<
            net.minecraft.client.player.AbstractClientPlayer,
            net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer>> {

        FittedLayer(
                net.minecraft.client.renderer.entity.RenderLayerParent<
                        net.minecraft.client.player.AbstractClientPlayer,
                        net.minecraft.client.model.PlayerModel<
                                net.minecraft.client.player.AbstractClientPlayer>> parent) {
            super(parent);
        }

        /**
         * Bails out unless the chest item is an ArmorSetItem that DronePacks also recognizes as a
         * pack, or when the models are not baked yet. The arm is posed a second time after copy
         * because copy takes over the player's part poses, which would replace the throw pose set
         * in posed(). That second call can use arm directly, since posed() only returns non-null
         * in that branch when arm exists.
         */
        @Override
        public void m_6494_(com.mojang.blaze3d.vertex.PoseStack pose,
                net.minecraft.client.renderer.MultiBufferSource buffer, int light,
                net.minecraft.client.player.AbstractClientPlayer player, float limbSwing,
                float limbSwingAmount, float partial, float age, float headYaw, float headPitch) {
            net.minecraft.world.item.ItemStack chest =
                    player.m_6844_(EquipmentSlot.CHEST);
            if (!(chest.m_41720_() instanceof ArmorSetItem item)) return;
            DronePacks.PackItem t = DronePacks.type(chest);
            if (t == null) return;     // not a pack
            net.minecraft.client.model.HumanoidModel<net.minecraft.world.entity.LivingEntity> model =
                    posed(t.deployer, player, DronePacks.data(chest, false));
            if (model == null) return;
            copy(m_117386_(), model);
            if (!t.deployer) {
                BackpackBot.pose(arm.f_102810_, armAt(player, partial));
            }
            // The model is drawn with the set-specific texture and no tint, since all four colour
            // factors are 1.
            model.m_7695_(pose, buffer.m_6299_(
                    net.minecraft.client.renderer.RenderType.m_110431_(
                            packTexture(t.deployer, item.set()))), light,
                    net.minecraft.client.renderer.texture.OverlayTexture.f_118083_,
                    1, 1, 1, 1);
        }
    }

    /**
     * Draws the thrown potion in the backpack arm's claw late in the throw.
     */
    static final class ClawLayer
            extends net.minecraft.client.renderer.entity.layers.RenderLayer<
            net.minecraft.client.player.AbstractClientPlayer,
            net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer>> {

        ClawLayer(
                net.minecraft.client.renderer.entity.RenderLayerParent<
                        net.minecraft.client.player.AbstractClientPlayer,
                        net.minecraft.client.model.PlayerModel<
                                net.minecraft.client.player.AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(com.mojang.blaze3d.vertex.PoseStack pose,
                net.minecraft.client.renderer.MultiBufferSource buffer, int light,
                net.minecraft.client.player.AbstractClientPlayer player, float limbSwing,
                float limbSwingAmount, float partial, float age, float headYaw, float headPitch) {
            // Needs the baked arm model and a pack that DronePacks.worn reports for this player
            // with the false flag.
            if (arm == null || !DronePacks.worn(player, false)) return;
            float k = armAt(player, partial);
            net.minecraft.world.item.ItemStack potion = armPotion(player);
            // The potion only shows once progress reaches 0.75, so it appears late in the throw.
            // An empty or missing potion also skips drawing.
            if (k < 0.75F || potion.m_41619_()) return;
            // Follow the player's body pose before posing the arm.
            arm.f_102810_.m_104315_(m_117386_().f_102810_);
            BackpackBot.pose(arm.f_102810_, k);
            // The item is drawn in the claw's frame at 0.55 scale with the fixed display context.
            // It is seeded by entity id, and the pose is popped afterwards so later layers are
            // unaffected.
            pose.m_85836_();
            BackpackBot.toGunFrame(pose, arm.f_102810_);
            pose.m_85841_(0.55F, 0.55F, 0.55F);
            net.minecraft.client.Minecraft.m_91087_().m_91291_()
                    .m_269491_(player, potion,
                            net.minecraft.world.item.ItemDisplayContext.FIXED, false,
                            pose, buffer, player.m_9236_(), light,
                            net.minecraft.client.renderer.texture.OverlayTexture.f_118083_,
                            player.m_19879_());
            pose.m_85849_();
        }
    }

    // ── renderers ───────────────────────────────────────────────────────

    static final class PadRenderer implements BlockEntityRenderer<DronePad.PadEntity> {

        /**
         * The context is not used, so the renderer holds no state.
         */
        PadRenderer(BlockEntityRendererProvider.Context ctx) {}

        @Override
        public void m_6922_(DronePad.PadEntity pad, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light, int overlay) {
            // A state without FACING, for example after the block changed, draws nothing.
            net.minecraft.world.level.block.state.BlockState state = pad.m_58900_();
            if (!state.m_61138_(DefenseStructures.FACING)) {
                return;
            }
            int q = DronePad.quarters(state.m_61143_(DefenseStructures.FACING));
            pose.m_85836_();
            turn(pose, q);
            // The door fraction is interpolated between the previous and current tick values, so
            // it animates smoothly between ticks.
            float open = net.minecraft.util.Mth.m_14179_(
                    partial, pad.doorBefore, pad.doorNow);
            // Door: shrinks toward its top edge as it opens.
            pose.m_85836_();
            // Scaling Y about y = 1 keeps the top edge fixed. Fully open, the door is 0.08 of its
            // height; half open, it is 1 - 0.46 = 0.54.
            pose.m_252880_(0.0F, 1.0F, 0.0F);
            pose.m_85841_(1.0F, 1.0F - 0.92F * open, 1.0F);
            pose.m_252880_(0.0F, -1.0F, 0.0F);
            draw(pose, buffer, DOOR, light);
            pose.m_85849_();
            // Sweeper drawn at the dock position.
            if (pad.sweeper) {
                // The dock point is in pixels and is offset by 8 in x and z after the turn. A dock
                // x of 8 therefore lands at offset 0, while y is only divided by 16.
                double[] d = DroneRules.DOCK;
                pose.m_85836_();
                pose.m_85837_((d[0] - 8) / 16.0, d[1] / 16.0, (d[2] - 8) / 16.0);
                draw(pose, buffer, ROOMBA, light);
                pose.m_85849_();
            }
            pose.m_85849_();
        }

        /**
         * Returning true keeps the pad rendered when its block lies outside the usual view culling
         * bounds.
         */
        @Override
        public boolean m_5932_(DronePad.PadEntity pad) {
            return true;
        }

        /**
         * The view distance for this block entity renderer, in blocks.
         */
        @Override
        public int m_142163_() {
            return 96;
        }
    }

    /**
     * Renders a drone flight: the recovery drone, or the delivery drone with
     * its rotors and balloon, plus the portal.
     */
    static final class FlightRenderer extends EntityRenderer<DroneFlight> {

        /**
         * A shadow radius of 0 gives the flight no shadow.
         */
        FlightRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.f_114477_ = 0.0F;
        }

        @Override
        public void m_7392_(DroneFlight e, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            // The frame gives local coordinates for this age, and e.world maps them to world
            // space. Because the pose sits at the interpolated entity position, every world point
            // is drawn as an offset from ex, ey and ez.
            double age = e.age(partial);
            DroneRules.Frame f = e.frame(age);
            DroneRules.Kind k = e.kind();
            net.minecraft.world.phys.Vec3 at = e.world(f.x(), f.y(), f.z());
            // Interpolated entity position; world points are drawn relative to it.
            double ex = net.minecraft.util.Mth.m_14139_(partial, e.f_19854_, e.m_20185_());
            double ey = net.minecraft.util.Mth.m_14139_(partial, e.f_19855_, e.m_20186_());
            double ez = net.minecraft.util.Mth.m_14139_(partial, e.f_19856_, e.m_20189_());
            // Portal
            if (f.portal() > 0.0F) {
                // The portal sits at local x 8, at the landing z when the kind is at the pad, else
                // at z 8. It is scaled 1.6 times its portal factor and only drawn while that
                // factor is positive.
                net.minecraft.world.phys.Vec3 p = e.world(8, f.portalY(),
                        k.atPad() ? DroneRules.LANDING[2] : 8);
                pose.m_85836_();
                pose.m_85837_(p.f_82479_ - ex, p.f_82480_ - ey, p.f_82481_ - ez);
                pose.m_85841_(f.portal() * 1.6F, f.portal() * 1.6F, f.portal() * 1.6F);
                SupportClient.drawPortal(pose, buffer, f_114476_, (float) age + 12.0F,
                        3.0F, 200, 120, 255, 235);
                pose.m_85849_();
            }
            // A scale of 0.01 or less draws only the portal.
            if (f.scale() <= 0.01F) return;
            pose.m_85836_();
            // After moving, turning by the entity's quarter turns and scaling about that point,
            // the half-block shift centers the block-space model on it.
            pose.m_85837_(at.f_82479_ - ex, at.f_82480_ - ey, at.f_82481_ - ez);
            pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(-90.0F * e.turns()));
            pose.m_85841_(f.scale(), f.scale(), f.scale());
            pose.m_85837_(-0.5, 0.0, -0.5);

            int lit = light;
            if (k.recovery()) {
                draw(pose, buffer, RECOVERY, lit);
            } else {
                draw(pose, buffer, PACKAGE_BODY, lit);
                // The rotors turn 55 degrees per tick of age, wrapped to 360. For example, age 10
                // gives 550 % 360 = 190 degrees, and the spin stays at 0 while the frame reports
                // the rotors off.
                float spin = f.rotors() ? (float) (age * 55 % 360) : 0.0F;
                for (float[] r : ROTORS) {
                    pose.m_85836_();
                    // The rotation happens at each pivot, and the half-block shift then maps the
                    // rotor model's block-center point onto that pivot.
                    pose.m_252880_(r[0] / 16.0F, 0.0F, r[1] / 16.0F);
                    pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(spin));
                    pose.m_85837_(-0.5, 0.0, -0.5);
                    draw(pose, buffer, ROTOR, lit);
                    pose.m_85849_();
                }
                if (f.balloon() > 0.0F) {
                    pose.m_85836_();
                    // The balloon is anchored 12.75 pixels up at the block center and grows from
                    // that base point with its balloon factor.
                    pose.m_85837_(0.5, 12.75 / 16.0, 0.5);
                    pose.m_85841_(f.balloon(), f.balloon(), f.balloon());
                    pose.m_85837_(-0.5, 0.0, -0.5);
                    draw(pose, buffer, BALLOON, lit);
                    pose.m_85849_();
                }
            }
            pose.m_85849_();
        }

        @Override
        public net.minecraft.resources.ResourceLocation m_5478_(DroneFlight entity) {
            // The models are drawn from the block atlas, so this is the texture reported for the
            // entity.
            return TextureAtlas.f_118259_;
        }

        @Override
        protected int m_6086_(DroneFlight entity, BlockPos pos) {
            // Block light never drops below 8, so a flight is not drawn fully dark.
            return Math.max(8, super.m_6086_(entity, pos));
        }
    }

    /**
     * A deployed sweeper drone: the body facing its yaw, the brush spinning.
     */
    static final class SweeperRenderer extends EntityRenderer<SweeperDrone> {

        SweeperRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            // A shadow radius of 0.35 blocks.
            this.f_114477_ = 0.35F;
        }

        @Override
        public void m_7392_(SweeperDrone e, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            pose.m_85836_();
            // Turns by 180 minus the interpolated body rotation, using the angle-aware lerp so the
            // turn does not spin the long way at the wrap.
            pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(
                    180.0F - net.minecraft.util.Mth.m_14189_(
                            partial, e.f_20884_, e.f_20883_)));
            pose.m_85837_(-0.5, 0.0, -0.5);
            draw(pose, buffer, ROOMBA_BODY, light);
            // Brush spins about its pivot.
            pose.m_85837_(30 / 128.0, 0.0, 30 / 128.0);
            pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_((e.f_19797_ + partial) * 24.0F));
            pose.m_85837_(-30 / 128.0, 0.0, -30 / 128.0);
            draw(pose, buffer, ROOMBA_BRUSH, light);
            pose.m_85849_();
            // The base renderer still runs for shared entity drawing such as the name tag.
            super.m_7392_(e, yaw, partial, pose, buffer, light);
        }

        @Override
        public net.minecraft.resources.ResourceLocation m_5478_(SweeperDrone entity) {
            return TextureAtlas.f_118259_;
        }
    }

    /**
     * A placed delivery drone, facing its yaw.
     */
    static final class PlacedRenderer extends EntityRenderer<PackageDrone.Placed> {

        PlacedRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.f_114477_ = 0.45F;
        }

        @Override
        public void m_7392_(PackageDrone.Placed e, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            pose.m_85836_();
            // Uses the current yaw without interpolation, since a placed drone is not expected to
            // turn smoothly.
            pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180.0F - e.m_146908_()));
            pose.m_85837_(-0.5, 0.0, -0.5);
            draw(pose, buffer, PACKAGE, light);
            pose.m_85849_();
            super.m_7392_(e, yaw, partial, pose, buffer, light);
        }

        @Override
        public net.minecraft.resources.ResourceLocation m_5478_(PackageDrone.Placed entity) {
            return TextureAtlas.f_118259_;
        }
    }

    /**
     * A deployed Gun Drone: the drone model unfolding by state, rotors
     * spinning, aimed by pitch, with its shown gun held in the gun frame.
     */
    static final class GunRenderer extends EntityRenderer<GunDrone> {

        /**
         * The drone model is baked from DRONE_LAYER once, when the renderer is built.
         */
        private final DronePack.DroneModel<GunDrone> model;

        GunRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.model = new DronePack.DroneModel<>(ctx.m_174023_(DronePack.DRONE_LAYER));
            this.f_114477_ = 0.25F;
        }

        @Override
        public void m_7392_(GunDrone e, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            // A docked drone draws nothing at all, not even the base renderer's parts.
            if (e.state() == GunDrone.DOCKED) return;   // not drawn in this state
            pose.m_85836_();
            // Raises the model 0.2 blocks and faces it by 180 minus the interpolated yaw.
            pose.m_85837_(0.0, 0.2, 0.0);
            pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(
                    180.0F - net.minecraft.util.Mth.m_14189_(
                            partial, e.f_19859_, e.m_146908_())));
            // Flip into the model's frame.
            pose.m_85841_(-1.0F, -1.0F, 1.0F);
            float age = e.f_19797_ + partial;
            // The unfold amount depends on state. LAUNCH ramps it by age/10 capped at 1, so age 4
            // gives 0.4 and age 12 gives 1. RETURN holds it at 0.6, and every other drawn state
            // uses 1.
            DronePack.unfold(model.drone(), e.state() == GunDrone.LAUNCH
                    ? Math.min(1.0F, age / 10.0F)
                    : e.state() == GunDrone.RETURN ? 0.6F : 1.0F);
            // The rotors spin 55 degrees per tick, and the pitch is interpolated between ticks to
            // aim the model.
            DronePack.spin(model.drone(), age * 55.0F);
            DronePack.aim(model.drone(), 0.0F,
                    net.minecraft.util.Mth.m_14179_(partial, e.f_19860_, e.m_146909_()));
            model.m_7695_(pose, buffer.m_6299_(RenderType.m_110458_(DronePack.TEXTURE)),
                    light, net.minecraft.client.renderer.texture.OverlayTexture.f_118083_,
                    1, 1, 1, 1);
            net.minecraft.world.item.ItemStack gun = e.shownGun();
            if (!gun.m_41619_()) {
                pose.m_85836_();
                DronePack.toGunFrame(pose, model.drone());
                // The two quarter turns about X make a half turn, followed by a half turn about Y.
                // Together they orient the held gun inside the gun frame.
                pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-90.0F));
                pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-90.0F));
                pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180.0F));
                // The gun is drawn as if held in the third-person right hand, seeded by entity id.
                net.minecraft.client.Minecraft.m_91087_().m_91291_()
                        .m_269491_(e, gun,
                                net.minecraft.world.item.ItemDisplayContext
                                        .THIRD_PERSON_RIGHT_HAND,
                                false, pose, buffer, e.m_9236_(), light,
                                net.minecraft.client.renderer.texture.OverlayTexture
                                        .f_118083_, e.m_19879_());
                pose.m_85849_();
            }
            pose.m_85849_();
            super.m_7392_(e, yaw, partial, pose, buffer, light);
        }

        @Override
        public net.minecraft.resources.ResourceLocation m_5478_(GunDrone e) {
            // This is the same texture the model is drawn with above.
            return DronePack.TEXTURE;
        }
    }
}
