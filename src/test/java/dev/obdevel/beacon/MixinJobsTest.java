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
        Session none = Start.boot(false, false);
        assertEquals(List.of("mixins are not applied in this game"), none.run("mixins"));
    }

    /** The server-ammo mixin's plugin swaps each selector check for false and leaves every other call. */
    @Test
    void selectorChecksStripped() {
        MethodNode method = new MethodNode(Opcodes.ACC_STATIC, "ammo", "()Z", null, null);
        String selector = dev.obdevel.beacon.mixin.MealMixinPlugin.SELECTOR;
        method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, selector, "isSelectorOpen", "()Z"));
        method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, selector, "isOther", "()Z"));
        ClassNode node = new ClassNode();
        node.methods.add(method);
        assertEquals(1, dev.obdevel.beacon.mixin.MealMixinPlugin.selectorChecksRemoved(node));
        assertEquals(Opcodes.ICONST_0, method.instructions.get(0).getOpcode());
        assertTrue(method.instructions.get(0) instanceof InsnNode);
        assertEquals("isOther", ((MethodInsnNode) method.instructions.get(1)).name);
    }
}
