/*
 * Draws the package drone's hold and a drone pack's loadout as container screens, each sized by
 * its own W and H and painted with the Ui helpers. The hold screen sends its send and take clicks
 * through BeaconNetwork. It turns each change in the menu's serial counter into a status line
 * keyed by the menu's result value. The pack screen picks slot columns and wording from the menu's
 * deployer flag and tints every slot by its contents. It builds a readiness message from the
 * pack's stacks and its core's charge, read through DroneCores and DroneRules.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Screens for the package drone's hold and for drone packs.
 */
final class DroneScreens {
    private DroneScreens() {}

    /**
     * The package drone's hold: nine slots with send and take buttons.
     */
    static final class HoldScreen extends AbstractContainerScreen<PackageDrone.HoldMenu> {
        static final int W = 176, H = 196;
        /**
         * Starts at -1 so that the first serial read only records a baseline, and whatever result
         * is present when the screen opens is never shown.
         */
        private int seen = -1;
        /**
         * Stays null until a result arrives; while it is null, the hint text is drawn in its
         * place.
         */
        private Component status;

        HoldScreen(PackageDrone.HoldMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title);
            f_97726_ = W;
            f_97727_ = H;
            f_97731_ = -1000;
            f_97729_ = -1000;
        }

        @Override
        protected void m_7856_() {
            super.m_7856_();
            // Each button only passes the menu's f_38840_ and the SEND or TAKE code to
            // BeaconNetwork.menuButton; the screen changes nothing in the hold itself. The take
            // button sits 28 pixels below the send button.
            m_142416_(new Ui.UiButton(f_97735_ + 72, f_97736_ + 34, 96, 22,
                Ui.t("drone.package.send"), Ui.Look.PRIMARY,
                b -> BeaconNetwork.menuButton(f_97732_.f_38840_, PackageDrone.HoldMenu.SEND)));
            m_142416_(new Ui.UiButton(f_97735_ + 72, f_97736_ + 34 + 28, 96, 16,
                Ui.t("drone.package.take"), Ui.Look.NORMAL,
                b -> BeaconNetwork.menuButton(f_97732_.f_38840_, PackageDrone.HoldMenu.TAKE)));
        }

        @Override
        protected void m_181908_() {
            super.m_181908_();
            // A result is shown only when the serial has moved past a value already seen and the
            // result is positive. A result of 0 updates the baseline but leaves the previous
            // status in place.
            if (f_97732_.serial.m_6501_() != seen) {
                if (seen >= 0 && f_97732_.result.m_6501_() > 0)
                    status = Ui.t("drone.package.result." + f_97732_.result.m_6501_());
                seen = f_97732_.serial.m_6501_();
            }
        }

        @Override
        protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
            int x = f_97735_, y = f_97736_;
            Ui.panel(g, x, y, W, H);
            Ui.header(g, f_96547_, x, y, W, f_96539_, Ui.t("drone.package.subtitle"));

            // The 3×3 grid sits one pixel up and left of the menu's GRID_X and GRID_Y, on an
            // 18-pixel pitch, so each frame surrounds its slot.
            for (int r = 0; r < 3; r++) for (int c = 0; c < 3; c++)
                Ui.slot(g, x + PackageDrone.HoldMenu.GRID_X - 1 + c * 18, y + PackageDrone.HoldMenu.GRID_Y - 1 + r * 18, 0xFF3D5C6D);

            // Status text is drawn in orange and the hint in grey.
            Ui.wrap(g, f_96547_, status != null ? status : Ui.t("drone.package.hint"),
                x + 8, y + 90, W - 16, status != null ? 0xFFFFA36C : 0xFF9FB3BC, 2);

            // Centres the 162-pixel inventory: (176 - 162) / 2 = 7 pixels in from the panel's left
            // edge.
            Ui.inventory(g, x + (W - 162) / 2, y + PackageDrone.HoldMenu.INV_Y - 1);
        }

        @Override
        protected void m_280003_(GuiGraphics g, int mx, int my) {}

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
            m_280273_(g);
            super.m_88315_(g, mx, my, partial);
            m_280072_(g, mx, my);
        }
    }

    /** A drone pack's loadout and the core it runs on. */
    static final class PackScreen extends AbstractContainerScreen<DronePacks.PackMenu> {
        static final int W = 176, H = 180;

        PackScreen(DronePacks.PackMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title);
            f_97726_ = W;
            f_97727_ = H;
            f_97731_ = -1000;
            f_97729_ = -1000;
        }

        /**
         * Deployer packs and arm packs lay their slots out in different columns. Every other index
         * into xs() follows the layout chosen here.
         */
        private int[] xs() { return f_97732_.deployer ? DronePacks.PackMenu.D7_X : DronePacks.PackMenu.A7_X; }

        private String kind(int slot) {
            // Deployer: slot 0 is "gun", the core slot is "attack_core" and every other slot is
            // "ammo". Arm: 0 is "heal", 1 is "harm" and anything else is "support_core".
            if (f_97732_.deployer) return slot == 0 ? "gun" : slot == f_97732_.coreSlot() ? "attack_core" : "ammo";
            return slot == 0 ? "heal" : slot == 1 ? "harm" : "support_core";
        }

        @Override
        protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
            int x = f_97735_, y = f_97736_, sy = DronePacks.PackMenu.SLOT_Y;
            int[] xs = xs();
            Ui.panel(g, x, y, W, H);
            Ui.header(g, f_96547_, x, y, W, f_96539_, Ui.t(f_97732_.deployer
                ? "drone.pack.subtitle.deployer" : "drone.pack.subtitle.arm"));

            if (f_97732_.deployer) {
                label(g, "gun", xs[0] + 9, sy);
                label(g, "ammo", xs[2] + 9, sy);
            } else {
                label(g, "heal", xs[0] + 9, sy);
                label(g, "harm", xs[1] + 9, sy);
            }
            // Adding 9 to a column's x gives the middle of its 18-pixel slot, which label then
            // centres its text on.
            label(g, "core", xs[f_97732_.coreSlot()] + 9, sy);

            for (int k = 0; k < f_97732_.size; k++) {
                ItemStack st = f_97732_.pack.m_8020_(k);
                // Filled slots are drawn cyan. Empty ammo slots stay dark, and any other empty
                // slot shows orange as missing.
                Ui.slot(g, x + xs[k] - 1, y + sy - 1,
                    !st.m_41619_() ? 0xFF5AE2DF : f_97732_.ammoSlot(k) ? 0xFF3D5C6D : 0xFFFFA36C);
            }
            Ui.wrap(g, f_96547_, status(), x + 8, y + sy + 22, W - 16, 0xFF9FB3BC, 3);
            Ui.inventory(g, x + (W - 162) / 2, y + DronePacks.PackMenu.INV_Y - 1);
        }

        private void label(GuiGraphics g, String key, int cx, int sy) {
            Component t = Ui.t("drone.pack.label." + key);
            // The text is centred by subtracting half its width and is placed 11 pixels above the
            // slot row.
            Ui.text(g, f_96547_, t, f_97735_ + cx - f_96547_.m_92852_(t) / 2, f_97736_ + sy - 11, 0xFFC9A24B, 60);
        }

        private Component status() {
            ItemStack core = f_97732_.pack.m_8020_(f_97732_.coreSlot());
            // Checks run in a fixed order, so the first missing part is the one reported: the gun
            // or templates first, then the core, then ammo.
            if (f_97732_.deployer) {
                if (f_97732_.pack.m_8020_(0).m_41619_()) return Ui.t("drone.pack.status.no_gun");
                if (core.m_41619_()) return Ui.t("drone.pack.status.no_attack_core");
                boolean ammo = false;
                // Ammo counts as present if any of slots 1 to 3 holds a stack.
                for (int k = 1; k <= 3; k++) ammo |= !f_97732_.pack.m_8020_(k).m_41619_();
                return Ui.t(ammo ? "drone.pack.status.deployer_ready" : "drone.pack.status.no_ammo",
                    (int) Math.floor(DroneCores.charge(core)), DroneRules.ATTACK_CORE, 8);
            }
            if (f_97732_.pack.m_8020_(0).m_41619_() && f_97732_.pack.m_8020_(1).m_41619_())
                return Ui.t("drone.pack.status.no_templates");
            if (core.m_41619_()) return Ui.t("drone.pack.status.no_support_core");
            // Counts throws on the normal route at 4 charge each. For example, a charge of 30
            // gives floor(7.5) = 7.
            return Ui.t("drone.pack.status.arm_ready",
                DroneRules.throwsLeft(DroneCores.charge(core), false));
        }

        @Override
        protected void m_280003_(GuiGraphics g, int mx, int my) {}

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
            m_280273_(g);
            super.m_88315_(g, mx, my, partial);
            m_280072_(g, mx, my);

            // Describe empty pack slots while nothing is carried.
            if (f_97734_ != null && f_97734_.f_40219_ < f_97732_.size && !f_97734_.m_6657_()
                && f_97732_.m_142621_().m_41619_()) {
                ArrayList<Component> lines = new ArrayList<>();
                // The translated text is split at newline characters, and each piece becomes its
                // own literal line in the list handed to m_280666_.
                for (String line : Ui.t("drone.pack.slot." + kind(f_97734_.f_40219_)).getString().split("\n"))
                    lines.add(Component.m_237113_(line));
                g.m_280666_(f_96547_, lines, mx, my);
            }
        }
    }
}
