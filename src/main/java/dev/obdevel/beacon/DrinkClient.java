/*
 * Client-side display for the drink blocks. It applies station snapshots sent from the server to
 * the open station menu, draws effect icons on stations and the liquid and a text readout above
 * brew pots, and shows stock screens for the cup and bowl dispensers. Registration hooks on the
 * mod bus, client side only, wire screens, renderers, the extra liquid model and the latte item
 * tint into the game. `view` only fills the menu's fields; the station screen reads `catalogue`
 * and `view` from the menu on its own.
 */
package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class DrinkClient {

    private DrinkClient() {}

    /**
     * Applies a station snapshot only when the player still has that exact station menu open,
     * matched by both container id and block position. A snapshot meant for a menu that was closed
     * or replaced is dropped silently.
     */
    static void view(DrinkStationMenu.View p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !(mc.f_91074_.f_36096_ instanceof DrinkStationMenu m)
                || m.f_38840_ != p.menu() || !m.pos.equals(p.pos())) return;
        CompoundTag t = p.data();
        // A snapshot without a Catalogue key leaves the previous catalogue in place, so the
        // catalogue only needs to be sent when it changes.
        if (t.m_128441_("Catalogue")) {
            m.catalogue.clear();
            // List element type 8 is string tags. Ids that fail to parse come back null and are
            // skipped rather than aborting the whole list.
            for (Tag value : t.m_128437_("Catalogue", 8)) {
                ResourceLocation id = ResourceLocation.m_135820_(value.m_7916_());
                if (id != null) m.catalogue.add(id);
            }
            // The catalogue is removed before the tag is stored, so `view` keeps only the
            // remaining fields.
            t.m_128473_("Catalogue");
        }
        m.view = t;
    }

    /** Draws the effect icon of each linked pot's drink on the station face. */
    static final class StationRenderer implements BlockEntityRenderer<DrinkStation.StationEntity> {

        /** Icon centres in face pixels (x,y), per tier. */
        static final float[][][] SLOTS = {
                {},
                {{25.75F, 17.125F}},
                {{12.25F, 19.375F}, {6.25F, 19.375F}},
                {{22.0F, 18.625F}, {16.0F, 18.625F}, {10.0F, 18.625F}}
        };
        /** Depth of the face the icons sit on, in pixels, per tier. */
        static final float[] FACE_Z = {0F, 4.1F, 6.6F, 6.1F};

        StationRenderer(BlockEntityRendererProvider.Context context) {}

        @Override
        public void m_6922_(DrinkStation.StationEntity s, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int light, int overlay) {
            // Tiers below 2 have no icon slots. The level is also needed below, because linked
            // pots are looked up through it.
            int mk = s.mk();
            if (mk < 2 || s.m_58904_() == null) return;
            // Tier and table index are offset by one. For example, mk 3 reads SLOTS[2] (two slots)
            // and FACE_Z[2] (6.6).
            float[][] slots = SLOTS[mk - 1];
            ArrayList<BlockPos> links = new ArrayList<>(s.links);
            // Links are copied and sorted by their packed position, so each pot keeps the same
            // icon slot from frame to frame whatever order the link set iterates in.
            links.sort(Comparator.comparingLong(BlockPos::m_121878_));

            // The pose is rotated about the block centre, translated there, turned by the facing
            // angle and moved back. Slot coordinates can then be given once for a north-style face
            // and still follow the block's rotation.
            pose.m_85836_();
            pose.m_85837_(0.5D, 0D, 0.5D);
            pose.m_252781_(Axis.f_252436_.m_252977_(-DefenseStructures.angle(
                    s.m_58900_().m_61143_(DefenseStructures.FACING))));
            pose.m_85837_(-0.5D, 0D, -0.5D);

            // Extra links beyond the tier's slots, or slots beyond the links, are ignored.
            for (int i = 0; i < slots.length && i < links.size(); i++) {
                // A link whose block is no longer a pot, or a pot without a drink, leaves its slot
                // blank. Only the first part's effect is shown.
                if (!(s.m_58904_().m_7702_(links.get(i)) instanceof BrewPot.PotEntity pot) || pot.drink == null) continue;
                MobEffect effect = pot.drink.parts().get(0).mobEffect();
                if (effect == null) continue;

                TextureAtlasSprite sprite = Minecraft.m_91087_().m_91306_().m_118732_(effect);
                VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(sprite.m_247685_()));
                // Face pixels become block units. For example, mk 3's first slot (12.25, 19.375)
                // maps to x ≈ 0.766, y ≈ 1.211.
                float x = slots[i][0] / 16F;
                float y = slots[i][1] / 16F;
                // The quad sits 0.002 in front of the face depth on the −z side its normal points
                // to, so it does not share a plane with the block face. For mk 3 that is 6.6/16 −
                // 0.002 ≈ 0.4105.
                float z = FACE_Z[mk - 1] / 16F - 0.002F;
                // This is the half-width of the icon, so each icon is 6/16 of a block, or 6 face
                // pixels, square.
                float r = 3F / 32F;
                Matrix4f pm = pose.m_85850_().m_252922_();
                Matrix3f nm = pose.m_85850_().m_252943_();
                // full brightness
                int full = SupportClient.FULL_BRIGHT;
                // U runs from high x to low x and V from top to bottom, so the sprite reads the
                // right way round when seen from the −z side.
                vc.m_252986_(pm, x + r, y - r, z).m_6122_(255, 255, 255, 255).m_7421_(sprite.m_118409_(), sprite.m_118412_())
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(full).m_252939_(nm, 0F, 0F, -1F).m_5752_();
                vc.m_252986_(pm, x - r, y - r, z).m_6122_(255, 255, 255, 255).m_7421_(sprite.m_118410_(), sprite.m_118412_())
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(full).m_252939_(nm, 0F, 0F, -1F).m_5752_();
                vc.m_252986_(pm, x - r, y + r, z).m_6122_(255, 255, 255, 255).m_7421_(sprite.m_118410_(), sprite.m_118411_())
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(full).m_252939_(nm, 0F, 0F, -1F).m_5752_();
                vc.m_252986_(pm, x + r, y + r, z).m_6122_(255, 255, 255, 255).m_7421_(sprite.m_118409_(), sprite.m_118411_())
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(full).m_252939_(nm, 0F, 0F, -1F).m_5752_();
            }
            pose.m_85849_();
        }

        @Override
        public boolean m_5932_(DrinkStation.StationEntity s) {
            return true;
        }
    }

    /** Static fill level, drink tint, and the concoction's readout. */
    static final class PotRenderer implements BlockEntityRenderer<BrewPot.PotEntity> {

        static final ResourceLocation LIQUID =
                new ResourceLocation("eternal_defense", "block/drink_pot_liquid");

        PotRenderer(BlockEntityRendererProvider.Context context) {}

        @Override
        public void m_6922_(BrewPot.PotEntity pot, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int light, int overlay) {
            // Animations are drawn before the pose is pushed and rotated, so they get the block's
            // unrotated frame.
            Animations.draw(pot, partialTick, pose, buffers, light);
            pose.m_85836_();
            pose.m_85837_(0.5D, 0D, 0.5D);
            pose.m_252781_(Axis.f_252436_.m_252977_(-DefenseStructures.angle(
                    pot.m_58900_().m_61143_(DefenseStructures.FACING))));
            pose.m_85837_(-0.5D, 0D, -0.5D);

            if (!pot.empty()) {
                // The packed RGB colour is split into 0–1 channels. For example, the fallback
                // 0x385DC6 gives about 0.22, 0.36, 0.78.
                int c = pot.drink.color();
                SupportClient.drawTinted(pose, buffers, RenderType.m_110466_(), LIQUID, light,
                        overlay, ((c >> 16) & 255) / 255F, ((c >> 8) & 255) / 255F,
                        (c & 255) / 255F);
            }

            ArrayList<Component> lines = new ArrayList<>();
            if (pot.empty()) {
                lines.add(Ui.t("drinks.pot_empty_short"));
            } else {
                lines.add(pot.drink.name());
                for (DrinkData.Part part : pot.drink.parts()) lines.add(part.describe());
                // Duration in ticks is shown as whole minutes, rounded down. For example, 36000
                // ticks shows as 30.
                lines.add(Ui.t("drinks.minutes", DrinkRules.minutes(pot.drink.duration())));
            }
            // This translation is applied inside the facing rotation, so the readout stays on the
            // same side of the pot as the block turns. It then turns 180° to face outward.
            pose.m_85837_(0.5D, 1.63D, 0.824125D);
            pose.m_252781_(Axis.f_252436_.m_252977_(180F));
            // The negative y scale flips text drawing, which grows downward, so lines stack down
            // from the top in world space.
            pose.m_85841_(0.0068F, -0.0068F, 0.0068F);
            Font font = Minecraft.m_91087_().f_91062_;
            int y = 0;
            for (Component line : lines) {
                // Each line is cut to 96 font units and centred on x = 0 by shifting left by half
                // its width. Lines are 9 units apart and drawn at full brightness.
                FormattedCharSequence fitted = Ui.fit(font, line, 96);
                font.m_272191_(fitted, -font.m_92724_(fitted) / 2F, y, -1514808, false,
                        pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, SupportClient.FULL_BRIGHT);
                y += 9;
            }
            pose.m_85849_();
        }

        @Override
        public boolean m_5932_(BrewPot.PotEntity pot) {
            return true;
        }
    }

    /** Cup dispenser stock screen. */
    static final class CupScreen extends AbstractContainerScreen<CupDispenser.DispenserMenu> {

        CupScreen(CupDispenser.DispenserMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title);
            // These are the screen's width and height. They must be set before `init` runs,
            // because that is where the left and top offsets are centred from them.
            f_97726_ = 176;
            f_97727_ = 206;
        }

        @Override
        protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
            Ui.panel(g, f_97735_, f_97736_, f_97726_, f_97727_);
            Ui.header(g, f_96547_, f_97735_, f_97736_, f_97726_, this.f_96539_, Ui.t("dispenser.subtitle.cup"));
            int count = f_97732_.stock.m_8020_(0).m_41613_();
            // The same thresholds drive the card, slot and bar colours: red at 0, amber from 1 to
            // 8, and the normal colour above 8.
            boolean low = count <= 8;
            int hint = count == 0 ? -1215639 : low ? -23700 : -3562933;

            Ui.card(g, f_97735_ + 8, f_97736_ + 32, 160, 46, hint);
            Ui.slot(g, f_97735_ + CupDispenser.DispenserMenu.STOCK_X - 1,
                    f_97736_ + CupDispenser.DispenserMenu.STOCK_Y - 1, hint);
            // An empty stock slot shows a faint paper cup as a hint of what belongs there.
            if (f_97732_.stock.m_8020_(0).m_41619_()) {
                Ui.ghost(g, new ItemStack(ObdeVel.PAPER_CUP.get()), f_97735_ + CupDispenser.DispenserMenu.STOCK_X,
                        f_97736_ + CupDispenser.DispenserMenu.STOCK_Y);
            }
            Ui.text(g, f_96547_, Ui.t("cups.label"), f_97735_ + 42, f_97736_ + 40, -1182216, 70);
            Ui.right(g, f_96547_, Ui.t("cups.count", count, DrinkRules.CUP_STOCK),
                    f_97735_ + 162, f_97736_ + 40, count == 0 ? -1215639 : low ? -23700 : -10820897);
            // Fill is the share of CUP_STOCK. For example, 16 cups give 16/64 = 0.25 of the bar.
            Ui.bar(g, f_97735_ + 42, f_97736_ + 53, 120, 7, count / (float) DrinkRules.CUP_STOCK, hint);
            Ui.text(g, f_96547_, Ui.t(count == 0 ? "cups.empty_short" : "cups.note"), f_97735_ + 42, f_97736_ + 65,
                    count == 0 ? -23700 : -6310980, 120);

            Component use = Minecraft.m_91087_().f_91066_.f_92095_.m_90863_();
            Component sneak = Minecraft.m_91087_().f_91066_.f_92090_.m_90863_();
            // `keyHint` returns the y below the row it drew, so the stock hint is placed straight
            // under the use hint.
            int y = Ui.keyHint(g, f_96547_, use, Ui.t("dispenser.use_cup"), f_97735_ + 8, f_97736_ + 84, 160);
            Ui.keyHint(g, f_96547_, sneak, Ui.t("dispenser.stock"), f_97735_ + 8, y, 160);
            // The inventory label is drawn here because the label pass below draws nothing.
            Ui.text(g, f_96547_, this.f_169604_, f_97735_ + 8, f_97736_ + CupDispenser.DispenserMenu.INV_Y - 12,
                    -6310980, 160);
            Ui.inventory(g, f_97735_ + 7, f_97736_ + CupDispenser.DispenserMenu.INV_Y - 1);
        }

        @Override
        protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {}

        @Override
        public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Order matters: backdrop, then slots and items, then the hovered slot's tooltip, then
            // this screen's own tooltips on top.
            m_280273_(g);
            super.m_88315_(g, mouseX, mouseY, partialTick);
            m_280072_(g, mouseX, mouseY);
            // Card and hint-row tips appear only when no slot is hovered, and the first matching
            // rectangle wins. The rows are fixed 13-high strips at offsets 84 and 99.
            if (f_97734_ == null && Ui.inside(mouseX, mouseY, f_97735_ + 8, f_97736_ + 32, 160, 46)) {
                g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("cups.tip"), 180), mouseX, mouseY);
            } else if (f_97734_ == null && Ui.inside(mouseX, mouseY, f_97735_ + 8, f_97736_ + 84, 160, 13)) {
                g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("dispenser.tip.use_cup"), 180), mouseX, mouseY);
            } else if (f_97734_ == null && Ui.inside(mouseX, mouseY, f_97735_ + 8, f_97736_ + 99, 160, 13)) {
                g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("dispenser.tip.stock"), 180), mouseX, mouseY);
            } else if (f_97734_ != null && f_97734_.f_40218_ == f_97732_.stock && !f_97734_.m_6657_()) {
                g.m_280557_(f_96547_, Ui.t("cups.slot_tip"), mouseX, mouseY);
            }
        }
    }

    /** Bowl dispenser stock screen: the cup screen's card, over the bowl stock of up to 64. */
    static final class BowlScreen extends AbstractContainerScreen<BowlDispenser.DispenserMenu> {
        /** The most bowls the stock slot holds. */
        static final int STOCK = 64;

        /** The screen of {@code menu}, 176 by 206 like the cup screen. */
        BowlScreen(BowlDispenser.DispenserMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title);
            f_97726_ = 176;
            f_97727_ = 206;
        }

        /** Draws the panel, the stock card with its count and bar, the key hints and the inventory frames. */
        @Override
        protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
            Ui.panel(g, f_97735_, f_97736_, f_97726_, f_97727_);
            Ui.header(g, f_96547_, f_97735_, f_97736_, f_97726_, this.f_96539_, Ui.t("dispenser.subtitle.bowl"));
            // Red when empty, amber at 8 or fewer, green otherwise, as on the cup screen.
            int count = f_97732_.stock.m_8020_(0).m_41613_();
            boolean low = count <= 8;
            int hint = count == 0 ? -1215639 : low ? -23700 : -3562933;

            Ui.card(g, f_97735_ + 8, f_97736_ + 32, 160, 46, hint);
            Ui.slot(g, f_97735_ + BowlDispenser.DispenserMenu.STOCK_X - 1,
                    f_97736_ + BowlDispenser.DispenserMenu.STOCK_Y - 1, hint);
            // As on the cup screen, an empty slot shows a faint bowl in its place.
            if (f_97732_.stock.m_8020_(0).m_41619_()) {
                Ui.ghost(g, new ItemStack(Items.f_42399_), f_97735_ + BowlDispenser.DispenserMenu.STOCK_X,
                        f_97736_ + BowlDispenser.DispenserMenu.STOCK_Y);
            }
            Ui.text(g, f_96547_, Ui.t("bowls.label"), f_97735_ + 42, f_97736_ + 40, -1182216, 70);
            Ui.right(g, f_96547_, Ui.t("bowls.count", count, STOCK),
                    f_97735_ + 162, f_97736_ + 40, count == 0 ? -1215639 : low ? -23700 : -10820897);
            // For example, 48 bowls fill 48/64 = 0.75 of the bar.
            Ui.bar(g, f_97735_ + 42, f_97736_ + 53, 120, 7, count / (float) STOCK, hint);
            Ui.text(g, f_96547_, Ui.t(count == 0 ? "bowls.empty_short" : "bowls.note"), f_97735_ + 42, f_97736_ + 65,
                    count == 0 ? -23700 : -6310980, 120);

            Component use = Minecraft.m_91087_().f_91066_.f_92095_.m_90863_();
            Component sneak = Minecraft.m_91087_().f_91066_.f_92090_.m_90863_();
            // The stock hint goes at the y returned for the row below the use hint.
            int y = Ui.keyHint(g, f_96547_, use, Ui.t("dispenser.use_bowl"), f_97735_ + 8, f_97736_ + 84, 160);
            Ui.keyHint(g, f_96547_, sneak, Ui.t("dispenser.stock"), f_97735_ + 8, y, 160);
            Ui.text(g, f_96547_, this.f_169604_, f_97735_ + 8, f_97736_ + BowlDispenser.DispenserMenu.INV_Y - 12,
                    -6310980, 160);
            Ui.inventory(g, f_97735_ + 7, f_97736_ + BowlDispenser.DispenserMenu.INV_Y - 1);
        }

        /** Left empty: the header draws the title. */
        @Override
        protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {}

        /** Background, slots and items, then the hovered item's tooltip. */
        @Override
        public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            m_280273_(g);
            super.m_88315_(g, mouseX, mouseY, partialTick);
            m_280072_(g, mouseX, mouseY);
        }
    }

    @Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT)
    public static final class DrinkRegistration {

        @SubscribeEvent
        public static void setup(FMLClientSetupEvent e) {
            // Each screen factory is queued with `enqueueWork`, so it is bound to its menu type on
            // the main thread after parallel setup, not during it.
            e.enqueueWork(() -> MenuScreens.m_96206_(ObdeVel.DRINK_STATION_MENU.get(),
                    (m, inv, t) -> new DrinkStationScreen(m, inv, t)));
            e.enqueueWork(() -> MenuScreens.m_96206_(ObdeVel.CUP_DISPENSER_MENU.get(),
                    (m, inv, t) -> new CupScreen(m, inv, t)));
            e.enqueueWork(() -> MenuScreens.m_96206_(ObdeVel.BOWL_DISPENSER_MENU.get(),
                    (m, inv, t) -> new BowlScreen(m, inv, t)));
        }

        @SubscribeEvent
        public static void models(ModelEvent.RegisterAdditional e) {
            // Registered as an extra model, so the liquid can be drawn by this location even
            // though it belongs to no block state.
            e.register(PotRenderer.LIQUID);
        }

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
            // Both renderers take the provider context but keep nothing from it.
            e.registerBlockEntityRenderer(ObdeVel.DRINK_STATION_ENTITY.get(), StationRenderer::new);
            e.registerBlockEntityRenderer(ObdeVel.BREW_POT_ENTITY.get(), PotRenderer::new);
        }

        @SubscribeEvent
        public static void colors(RegisterColorHandlersEvent.Item e) {
            // Only tint layer 0 gets the latte's colour. Every other layer returns opaque white,
            // which leaves its texture untinted.
            e.register((stack, layer) -> layer == 0 ? Latte.color(stack) : 0xFFFFFFFF,
                    ObdeVel.LATTE.get());
        }
    }
}
