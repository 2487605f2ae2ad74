package dev.obdevel.beacon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Client side of the confirmed actions: the prompt that opens when the player clicks the ground
 * with the defense beacon, and the prompts the server sends before a removal. Each answer goes
 * back to {@link BeaconActions}.
 */
final class BeaconStartup {

    private BeaconStartup() {}

    /**
     * The beacon item was used on a block: asks the player to confirm planting it there. The
     * server kept the same click ({@link BeaconActions#requestPlacement}) and places on a yes.
     */
    static void begin(UseOnContext ctx) {
        // Placement has no id of its own and sends 0; the server holds the click itself.
        Minecraft.m_91087_().m_91152_(new ConfirmScreen(BeaconActions.PLACE, 0L,
                Component.m_237115_("gui.eternal_defense.beacon.confirm_place.title"),
                Component.m_237110_("gui.eternal_defense.beacon.confirm_place",
                        ctx.m_8083_().m_123341_(), ctx.m_8083_().m_123342_(), ctx.m_8083_().m_123343_())));
    }

    /** The server asks to confirm a removal: the beacon's ("remove") or a FOB's ("remove_fob"). */
    static void confirm(String kind, long id, String name) {
        // Any kind other than REMOVE_FOB gets the beacon's wording.
        boolean fob = kind.equals(BeaconActions.REMOVE_FOB);
        String key = fob ? "gui.eternal_defense.fob.confirm_remove" : "gui.eternal_defense.beacon.confirm_remove";
        Minecraft.m_91087_().m_91152_(new ConfirmScreen(kind, id,
                Component.m_237115_(key + ".title"), Component.m_237110_(key, name)));
    }

    /**
     * A yes/no prompt. Yes and No send the answer; a prompt closed any other way (Escape, another
     * screen opening) counts as No, so the server never keeps a request nobody can answer.
     */
    static final class ConfirmScreen extends Screen {
        private final String kind;
        private final long id;
        private final Component message;
        /** Set once the answer has gone out, so it is sent only once. */
        private boolean answered;

        ConfirmScreen(String kind, long id, Component title, Component message) {
            super(title);
            this.kind = kind;
            this.id = id;
            this.message = message;
        }

        /** The two buttons, side by side under the text. */
        @Override
        protected void m_7856_() {
            int cx = f_96543_ / 2;
            int y = f_96544_ / 2 + 10;
            // Two 100-wide buttons with an 8-pixel gap centred on cx: one spans cx-104 to cx-4,
            // the other cx+4 to cx+104.
            m_142416_(Button.m_253074_(Component.m_237115_("gui.yes"), b -> answer(true))
                    .m_252987_(cx - 104, y, 100, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237115_("gui.no"), b -> answer(false))
                    .m_252987_(cx + 4, y, 100, 20).m_253136_());
        }

        /** Sends the answer and closes the prompt. */
        private void answer(boolean yes) {
            if (!answered) {
                // Set before closing, so the close hook below finds the prompt answered and sends
                // no second, contrary answer.
                answered = true;
                BeaconActions.reply(kind, id, yes);
            }
            // Closes even when already answered, so a second click still dismisses the prompt.
            m_7379_();
        }

        /** The title and the question, centred above the buttons. */
        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
            m_280273_(g);
            // Each line is centred as (width - text width) / 2; the title sits 30 pixels above the
            // middle, the question 14.
            g.m_280614_(f_96547_, f_96539_, (f_96543_ - f_96547_.m_92852_(f_96539_)) / 2, f_96544_ / 2 - 30,
                    0xFFFFFFFF, true);
            g.m_280614_(f_96547_, message, (f_96543_ - f_96547_.m_92852_(message)) / 2, f_96544_ / 2 - 14,
                    0xFFD0D0D0, true);
            super.m_88315_(g, mx, my, partial);
        }

        /** The prompt is going away: without an answer yet, it answers No. */
        @Override
        public void m_7861_() {
            // Also reached after Yes or No, where the flag stops a second reply.
            if (!answered) {
                answered = true;
                BeaconActions.reply(kind, id, false);
            }
        }

        /** The game keeps running behind the prompt. */
        @Override
        public boolean m_7043_() {
            return false;
        }
    }
}
