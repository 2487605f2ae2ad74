package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * The wearable model for the set armour pieces. Any piece may carry a child part named "glow";
 * those children are drawn in a second pass at full brightness.
 */
public class ArmorSetModel extends HumanoidModel<LivingEntity> {

    private final List<ModelPart> base;
    private final List<ModelPart> glow = new ArrayList<>();

    public ArmorSetModel(ModelPart root) {
        super(root);
        // Only these seven parts are scanned for a "glow" child; glow children elsewhere are never
        // drawn full-bright.
        base = List.of(this.f_102808_, this.f_102809_, this.f_102810_, this.f_102811_,
                this.f_102812_, this.f_102813_, this.f_102814_);
        for (ModelPart part : base) {
            if (part.m_233562_("glow")) {
                glow.add(part.m_171324_("glow"));
            }
        }
    }

    /**
     * Draws the pieces at the world light with the glow parts hidden, then, if there are glow
     * parts, draws only those at full brightness by skipping the base pieces' own cubes. The
     * skip flags are reset afterwards.
     */
    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                        float red, float green, float blue, float alpha) {
        // Visibility is set explicitly on every render because another renderer may have left the
        // parts hidden.
        this.m_8009_(true);
        // Hat layer stays hidden; glow parts are left out of the world-light pass.
        this.f_102809_.f_104207_ = false;
        for (ModelPart part : glow) {
            part.f_104207_ = false;
        }
        super.m_7695_(pose, buffer, light, overlay, red, green, blue, alpha);

        // Full-bright pass: show the glow parts and skip the base pieces' own cubes.
        if (glow.isEmpty()) return;
        // The glow parts stay visible after this pass, so the next render must hide them again
        // before its world-light pass.
        for (ModelPart part : glow) {
            part.f_104207_ = true;
        }
        for (ModelPart part : base) {
            // The skip flag drops only the part's own cubes; its children, including the glow
            // child, are still drawn.
            part.f_233556_ = true;
        }
        // 15728880 is the packed light value for full block and sky light.
        super.m_7695_(pose, buffer, SupportClient.FULL_BRIGHT, overlay, red, green, blue, alpha);
        // This reset has to happen; otherwise the next world-light pass would skip every base
        // cube.
        for (ModelPart part : base) {
            part.f_233556_ = false;
        }
    }
}
