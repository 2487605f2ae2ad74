// Stand-in for Minecraft's HumanoidModel: only the members this mod calls.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

/** The biped model: head, hat, body, arms and legs, baked from a root with those children. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    /** head. */
    public final ModelPart f_102808_;
    /** hat. */
    public final ModelPart f_102809_;
    /** body. */
    public final ModelPart f_102810_;
    /** rightArm. */
    public final ModelPart f_102811_;
    /** leftArm. */
    public final ModelPart f_102812_;
    /** rightLeg. */
    public final ModelPart f_102813_;
    /** leftLeg. */
    public final ModelPart f_102814_;

    public HumanoidModel(ModelPart root) {
        super(RenderType::m_110452_);
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    private List<ModelPart> parts() {
        return List.of(f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_);
    }

    /** setupAnim: the pose is left as it is. */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float age, float headYaw,
                        float headPitch) {
    }

    /** renderToBuffer: renders each part. */
    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                        float r, float g, float b, float a) {
        for (ModelPart part : parts()) part.m_104301_(pose, buffer, light, overlay, r, g, b, a);
    }

    /** setAllVisible. */
    public void m_8009_(boolean visible) {
        for (ModelPart part : parts()) part.f_104207_ = visible;
    }

    /** copyPropertiesTo: copies the pose of every part onto the other model. */
    public void m_102872_(HumanoidModel<T> other) {
        // Only part poses are copied here; Minecraft also copies arm poses, crouching and the base
        // model's flags.
        other.f_102808_.m_104315_(f_102808_);
        other.f_102809_.m_104315_(f_102809_);
        other.f_102810_.m_104315_(f_102810_);
        other.f_102811_.m_104315_(f_102811_);
        other.f_102812_.m_104315_(f_102812_);
        other.f_102813_.m_104315_(f_102813_);
        other.f_102814_.m_104315_(f_102814_);
    }
}
