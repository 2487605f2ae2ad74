package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * The Gun Drone on the client: the drone's model (a core, four folding rotor arms and a gun mount
 * underneath), and the worn drone pack that carries it docked on the back.
 */
final class DronePack {
    /**
     * The drone's core spans x and z -3 to 3 and y -2 to 1, so arm corners at ±3 sit on its edges
     * and arms at y -1 sit inside its height.
     */
    private DronePack() {}

    /** The worn pack's layer: a humanoid suit whose body carries the pack and the docked drone. */
    static final ModelLayerLocation PACK_LAYER =
            new ModelLayerLocation(new ResourceLocation("eternal_defense", "drone_pack"), "main");
    /** The deployed drone's layer. */
    static final ModelLayerLocation DRONE_LAYER =
            new ModelLayerLocation(new ResourceLocation("eternal_defense", "gun_drone"), "main");
    /** The deployed drone's texture. */
    static final ResourceLocation TEXTURE =
            new ResourceLocation("eternal_defense", "textures/entity/gun_drone.png");

    /** The arms' corners, in pixels from the core's centre, in the order of {@link #ARMS}. */
    private static final float[][] CORNERS = {{-3, -3}, {3, -3}, {-3, 3}, {3, 3}};
    /** The arm parts' names. */
    static final String[] ARMS = {"arm_front_right", "arm_front_left", "arm_back_right", "arm_back_left"};
    /** How far a folded arm is turned in against the core, in radians (a quarter turn less its spread). */
    private static final float FOLDED = (float) Math.toRadians(75.0);
    /** How far the gun mount drops out of the core when unfolded, in pixels. */
    private static final float GUN_DROP = 1.0F;

    /** The drone as one part named "drone", added to {@code parent} at {@code pose}. */
    private static void addDrone(PartDefinition parent, PartPose pose) {
        PartDefinition drone = parent.m_171599_("drone", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-3.0F, -2.0F, -3.0F, 6.0F, 3.0F, 6.0F, CubeDeformation.f_171458_), pose);
        // Texture rows: the core's box at v 0 takes 9 rows (6 deep plus 3 tall), the arm at v 10
        // takes 6 and the rotor starts at 17. The gun mount at u 14 sits right of the arm's 12
        // columns. Moved or resized boxes must keep these areas apart.
        for (int i = 0; i < ARMS.length; i++) {
            float x = CORNERS[i][0], z = CORNERS[i][1];
            // Each arm reaches out diagonally from its corner; its rotor sits at the tip.
            PartDefinition arm = drone.m_171599_(ARMS[i], CubeListBuilder.m_171558_()
                    .m_171514_(0, 10).m_171488_(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 5.0F, CubeDeformation.f_171458_),
                    PartPose.m_171423_(x, -1.0F, z, 0.0F, (float) Math.atan2(x, z), 0.0F));
            // 4.5 is the far end of the arm's box, which starts at z -0.5 and runs 5 pixels, so
            // the rotor's pivot is the tip, 1 pixel above the arm.
            arm.m_171599_("rotor", CubeListBuilder.m_171558_()
                    .m_171514_(0, 17).m_171488_(-3.0F, -0.25F, -0.5F, 6.0F, 0.5F, 1.0F, CubeDeformation.f_171458_),
                    PartPose.m_171419_(0.0F, -1.0F, 4.5F));
        }
        // The gun mount hangs under the core; the shown gun is drawn in its frame.
        drone.m_171599_("gun", CubeListBuilder.m_171558_()
                .m_171514_(14, 10).m_171488_(-1.0F, 0.0F, -1.0F, 2.0F, 2.0F, 2.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, 1.0F, 0.0F));
    }

    /** The seven humanoid parts every suit model has, plain and empty; the body returned. */
    static PartDefinition humanoid(PartDefinition root) {
        CubeListBuilder none = CubeListBuilder.m_171558_();
        // HumanoidModel's constructor looks up these seven parts by name, so all must exist even
        // though they hold no cubes.
        root.m_171599_("head", none, PartPose.f_171404_);
        root.m_171599_("hat", none, PartPose.f_171404_);
        PartDefinition body = root.m_171599_("body", none, PartPose.f_171404_);
        root.m_171599_("right_arm", none, PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", none, PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", none, PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", none, PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        return body;
    }

    /** The worn pack: a case on the back of the body, the drone docked on top of it. */
    static LayerDefinition createPackLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition body = humanoid(mesh.m_171576_());
        PartDefinition pack = body.m_171599_("pack", CubeListBuilder.m_171558_()
                .m_171514_(0, 32).m_171488_(-4.0F, 0.0F, 0.0F, 8.0F, 10.0F, 4.0F, new CubeDeformation(0.1F)),
                PartPose.m_171419_(0.0F, 1.0F, 2.0F));
        // In the case's frame the core spans y -3 to 0 and z -1 to 5. It rests on the case's top
        // face at 0 and is centred over the case's 4-pixel depth.
        addDrone(pack, PartPose.m_171419_(0.0F, -1.0F, 2.0F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** The deployed drone alone. */
    static LayerDefinition createDroneLayer() {
        MeshDefinition mesh = new MeshDefinition();
        addDrone(mesh.m_171576_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** The worn pack as a suit model. */
    static final class PackModel extends HumanoidModel<LivingEntity> {
        /** The docked drone part. */
        private final ModelPart docked;

        PackModel(ModelPart root) {
            super(root);
            // The names pack and drone must match the parts created in createPackLayer and
            // addDrone.
            this.docked = f_102810_.m_171324_("pack").m_171324_("drone");
        }

        /** The drone docked on the pack. */
        ModelPart dockedDrone() {
            return docked;
        }
    }

    /** The deployed drone's model. */
    static final class DroneModel<T extends Entity> extends EntityModel<T> {
        /** The drone part. */
        private final ModelPart drone;

        DroneModel(ModelPart root) {
            // Only a root from DRONE_LAYER has drone directly under it; in PACK_LAYER it sits
            // under body and pack.
            this.drone = root.m_171324_("drone");
        }

        /** The drone part, posed by {@link #unfold}, {@link #spin} and {@link #aim}. */
        ModelPart drone() {
            return drone;
        }

        /** The renderer poses the drone itself. */
        @Override
        public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float age, float headYaw,
                            float headPitch) {
        }

        /** Draws the drone with its arms, rotors and gun mount. */
        @Override
        public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                            float r, float g, float b, float a) {
            drone.m_104301_(pose, buffer, light, overlay, r, g, b, a);
        }
    }

    /**
     * Opens the arms by {@code k}: 0 folded in against the core, 1 spread; the gun mount drops
     * out of the core as they open.
     */
    static void unfold(ModelPart drone, float k) {
        // Clamped so that a k of, say, 1.5 or -0.2 can't swing the arms past spread or folded, or
        // drop the mount past GUN_DROP.
        k = Math.max(0.0F, Math.min(1.0F, k));
        for (int i = 0; i < ARMS.length; i++) {
            ModelPart arm = drone.m_171324_(ARMS[i]);
            float x = CORNERS[i][0], z = CORNERS[i][1];
            // The left arms fold one way and the right arms the other, so each folds toward the
            // core's side.
            float side = x < 0 ? -1.0F : 1.0F;
            // At k = 1 this is the spread angle addDrone gives each arm, so both must use the same
            // CORNERS and atan2. For the front-right corner (-3, -3) that is -135°; at k = 0 it
            // becomes -135° - 75° = -210°.
            arm.f_104204_ = (float) Math.atan2(x, z) + side * FOLDED * (1.0F - k);
        }
        // The mount goes from 0 folded to GUN_DROP spread, e.g. 0.5 pixels at k = 0.5.
        drone.m_171324_("gun").f_104201_ = GUN_DROP * k;
    }

    /** Turns the rotors to {@code degrees}; neighbouring rotors turn opposite ways. */
    static void spin(ModelPart drone, float degrees) {
        float a = (float) Math.toRadians(degrees);
        for (int i = 0; i < ARMS.length; i++) {
            // Indices 0 and 3 are the diagonal corners (-3, -3) and (3, 3), so each rotor turns
            // against both rotors beside it.
            boolean clockwise = i == 0 || i == 3;
            drone.m_171324_(ARMS[i]).m_171324_("rotor").f_104204_ = clockwise ? a : -a;
        }
    }

    /** Aims the gun mount: yaw and pitch in degrees. */
    static void aim(ModelPart drone, float yaw, float pitch) {
        ModelPart gun = drone.m_171324_("gun");
        gun.f_104204_ = (float) Math.toRadians(yaw);
        gun.f_104203_ = (float) Math.toRadians(pitch);
    }

    /** Moves {@code pose} into the gun mount's frame, at the bottom of the mount, for drawing the shown gun. */
    static void toGunFrame(PoseStack pose, ModelPart drone) {
        // The drone's frame comes first because the mount is defined under the drone and posed
        // relative to it.
        drone.m_104299_(pose);
        drone.m_171324_("gun").m_104299_(pose);
        // The mount's box runs 2 pixels down from its pivot; at 16 pixels a block, 2 / 16 reaches
        // its bottom.
        pose.m_252880_(0.0F, 2.0F / 16.0F, 0.0F);
    }
}
