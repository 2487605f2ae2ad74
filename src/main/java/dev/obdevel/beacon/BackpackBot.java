package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.PoseStack;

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
import net.minecraft.world.entity.LivingEntity;

/**
 * The Backpack Bot on the client: a worn pack whose jointed arm folds on the back and reaches over
 * the right shoulder to throw a potion, the claw at its tip.
 */
final class BackpackBot {
    private BackpackBot() {}

    /** The worn suit's layer. */
    static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("eternal_defense", "backpack_bot"), "main");

    /** The shoulder joint's lift at full reach, in radians: from lying down the back to pointing up and forward. */
    private static final float SHOULDER = (float) Math.toRadians(-150.0);
    /** The elbow's bend when folded, in radians; straight at full reach. */
    private static final float ELBOW = (float) Math.toRadians(160.0);
    /** The claw's opening at full reach, in radians. */
    private static final float CLAW = (float) Math.toRadians(25.0);

    /** The pack on the body's back, the arm in three joints (upper, lower, claw) from its top. */
    static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // HumanoidModel looks up its standard parts by name when built from this layer, so the
        // mesh needs them; the pack hangs off the body part.
        PartDefinition body = DronePack.humanoid(mesh.m_171576_());
        PartDefinition pack = body.m_171599_("pack", CubeListBuilder.m_171558_()
                .m_171514_(0, 32).m_171488_(-4.0F, 0.0F, 0.0F, 8.0F, 10.0F, 4.0F, new CubeDeformation(0.1F)),
                PartPose.m_171419_(0.0F, 1.0F, 2.0F));
        // The arm lies folded down the pack, rooted at its top right corner.
        PartDefinition upper = pack.m_171599_("upper", CubeListBuilder.m_171558_()
                .m_171514_(24, 32).m_171488_(-1.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(-3.0F, 0.5F, 5.0F));
        // Hung at y 8, the far end of the 8-long upper arm, so the elbow turns at the joint.
        PartDefinition lower = upper.m_171599_("lower", CubeListBuilder.m_171558_()
                .m_171514_(32, 32).m_171488_(-0.75F, 0.0F, -0.75F, 1.5F, 7.0F, 1.5F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, 8.0F, 0.0F));
        // At y 7, the end of the 7-long lower arm.
        PartDefinition claw = lower.m_171599_("claw", CubeListBuilder.m_171558_()
                .m_171514_(40, 32).m_171488_(-1.5F, 0.0F, -1.0F, 3.0F, 1.0F, 2.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, 7.0F, 0.0F));
        // The two fingers sit one unit either side of the claw's centre and open in opposite
        // directions (see pose).
        claw.m_171599_("finger_right", CubeListBuilder.m_171558_()
                .m_171514_(40, 36).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 2.5F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(-1.0F, 1.0F, 0.0F));
        claw.m_171599_("finger_left", CubeListBuilder.m_171558_()
                .m_171514_(44, 36).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 2.5F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(1.0F, 1.0F, 0.0F));
        // Texture size 64 by 64; the pack parts use texture offsets from 32 down.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** The worn Backpack Bot as a suit model. */
    static final class Model extends HumanoidModel<LivingEntity> {
        Model(ModelPart root) {
            super(root);
        }
    }

    /**
     * Poses the arm on {@code body} at extension {@code k} (0 folded on the back, 1 reached over
     * the shoulder, as {@link DroneRules#arm} gives it). Every joint is set, so a shared model
     * carries no pose over from the last one drawn.
     */
    static void pose(ModelPart body, float k) {
        // Clamped so an out-of-range k cannot overswing: k 1.3 would lift the shoulder to -195
        // degrees.
        k = Math.max(0.0F, Math.min(1.0F, k));
        ModelPart upper = body.m_171324_("pack").m_171324_("upper");
        ModelPart lower = upper.m_171324_("lower");
        ModelPart claw = lower.m_171324_("claw");
        // The upper arm swings up and over, the elbow straightens as it goes.
        upper.f_104203_ = SHOULDER * k;
        upper.f_104204_ = 0.0F;
        upper.f_104205_ = 0.0F;
        // The elbow runs the other way from the shoulder. At k 0.5 the shoulder is at -75 degrees,
        // the elbow at 80 and each finger at 12.5.
        lower.f_104203_ = ELBOW * (1.0F - k);
        lower.f_104204_ = 0.0F;
        lower.f_104205_ = 0.0F;
        // The claw itself never turns; it is zeroed so a pose set elsewhere on a shared model does
        // not linger.
        claw.f_104203_ = 0.0F;
        claw.f_104204_ = 0.0F;
        claw.f_104205_ = 0.0F;
        // The finger angles have opposite signs, so the claw opens symmetrically.
        claw.m_171324_("finger_right").f_104205_ = CLAW * k;
        claw.m_171324_("finger_left").f_104205_ = -CLAW * k;
    }

    /** Moves {@code pose} from the body's frame into the claw's, between the fingers, for drawing what it holds. */
    static void toGunFrame(PoseStack pose, ModelPart body) {
        // Each part's offset and rotation is applied from the root down, in the hierarchy's order.
        // Skipping or reordering a level moves the frame. Call pose first so these match what is
        // drawn.
        body.m_104299_(pose);
        ModelPart pack = body.m_171324_("pack");
        pack.m_104299_(pose);
        ModelPart upper = pack.m_171324_("upper");
        upper.m_104299_(pose);
        ModelPart lower = upper.m_171324_("lower");
        lower.m_104299_(pose);
        lower.m_171324_("claw").m_104299_(pose);
        // Model units are sixteenths of a block and y points down the arm, so this moves 2 px past
        // the claw's base, between the fingers.
        pose.m_252880_(0.0F, 2.0F / 16.0F, 0.0F);
    }
}
