package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/** The mod's mixins as the host applies them, through the refmap, on each side. */
class MixinJobsTest {

    /** On the client every mixin target loads with its mixins (accessors through the refmap), and a frame draws both hands outside the cinematic. */
    @Test
    void clientMixinsApplyAndActOnAFrame() {
        Session s = Start.boot(true);
        assertTrue(s.bootLog().contains("mixins applied for the CLIENT side: [eternal_defense.mixins.json]"), s.bootLog().toString());
        // The audit answers a single line when every target loaded.
        assertEquals(List.of("every mixin target is loaded (see Mixin's log above for each)"), s.run("mixins"));
        // The camera mixin leaves the camera at the player's eyes and the hand mixin lets both hands draw.
        assertEquals(List.of("camera at (0.5, 65.52999997138977, 0.5); hands drawn: 2"), s.run("frame"));
    }

    /** On the dedicated server the server-side mixins apply; without mixins the audit is refused. */
    @Test
    void serverMixinsAndNone() {
        Session s = Start.boot(false);
        assertTrue(s.bootLog().contains("mixins applied for the SERVER side: [eternal_defense.mixins.json]"), s.bootLog().toString());
        assertEquals(List.of("every mixin target is loaded (see Mixin's log above for each)"), s.run("mixins"));
        assertEquals(List.of("no client attached (start with --client)"), s.run("frame"));
        // The second flag false boots with no mixins applied, so the audit refuses.
        Session none = Start.boot(false, false);
        assertEquals(List.of("mixins are not applied in this game"), none.run("mixins"));
    }

    /**
     * The giant-head mixin judges the player's M1911 shots at a zombie scaled 2 times (3.9 tall, eyes at 3.48):
     * one entering 3.1 above its feet, within GiantHeads' band grown with the mob (TaCZ's own takes 3.23 to
     * 3.73), is a headshot for 10; one at 1.5 is a body shot for 5.
     */
    @Test
    void playerShotsAtAGiantsHeadAndBody() throws InterruptedException {
        Session s = Start.boot(false);
        for (String l : List.of("give tacz:modern_kinetic_gun{GunId:\"tacz:m1911\"}", "give tacz:ammo{AmmoId:\"tacz:45acp\"} 16",
                "select 0", "summon zombie 0 64 6 {ForgeData:{eternalEliteScale:2.0f}}")) s.run(l);
        // Aimed at y 67.3 from the eyes at 65.53, six blocks off. The bullet meets the scaled
        // zombie's front face (half-width 0.3 × 2 = 0.6) at 5.4/6 = 0.9 of the rise: 65.53 + 0.9 ×
        // 1.77 ≈ 67.12. That is 3.1 above the feet at 64, a headshot for 10.
        assertEquals("[minecraft:zombie at 0 64 6 health 10.0/20.0]", shot(s, "67.3"));
        // Aimed at 65.5, it enters near 65.50, 1.5 above the feet: a body shot for 5, leaving 5.0
        // after the first hit.
        assertEquals("[minecraft:zombie at 0 64 6 health 5.0/20.0]", shot(s, "65.5"));
    }

    /** Fires at (0.5, y, 6.5) from the player's eyes (0.5, 65.53, 0.5) once the gun (reloaded from empty first) and its fire rate let it, lets the bullet fly, and answers the mobs. */
    private static String shot(Session s, String y) throws InterruptedException {
        // Retries every 50 ms for up to 10 s until SUCCESS, while the gun reloads and its fire
        // rate allows. A timeout falls through and shows up as the wrong mob health.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && !s.run("shoot 0.5 " + y + " 6.5").toString().contains("SUCCESS"); ) Thread.sleep(50);
        // Two ticks let the bullet reach the zombie before the mobs are read.
        s.run("tick 2");
        return s.run("mobs").toString();
    }

    /** The server-ammo mixin's plugin swaps each selector check for false and leaves every other call. */
    @Test
    void selectorChecksStripped() {
        // One selector check followed by an unrelated call on the same owner, so the count and the
        // untouched call can both be checked.
        MethodNode method = new MethodNode(Opcodes.ACC_STATIC, "ammo", "()Z", null, null);
        String selector = dev.obdevel.beacon.mixin.MealMixinPlugin.SELECTOR;
        method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, selector, "isSelectorOpen", "()Z"));
        method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, selector, "isOther", "()Z"));
        ClassNode node = new ClassNode();
        node.methods.add(method);
        assertEquals(1, dev.obdevel.beacon.mixin.MealMixinPlugin.selectorChecksRemoved(node));
        // The swap is in place: ICONST_0 pushes an int just as the ()Z call did, so the stack
        // stays balanced and reads as false.
        assertEquals(Opcodes.ICONST_0, method.instructions.get(0).getOpcode());
        assertTrue(method.instructions.get(0) instanceof InsnNode);
        assertEquals("isOther", ((MethodInsnNode) method.instructions.get(1)).name);
    }
}
