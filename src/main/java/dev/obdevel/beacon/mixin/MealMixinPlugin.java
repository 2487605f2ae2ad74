/*
 * Gates two optional mixins by their simple class names, and after ServerAmmoMixin is applied
 * rewrites the merged target's bytecode so that each static isSelectorOpen() call yields false.
 * shouldApplyMixin and postApply both key off the mixin name, while selectorChecksRemoved does the
 * rewrite and, being public static, works on any ClassNode.
 */
package dev.obdevel.beacon.mixin;

import dev.obdevel.beacon.MealOptionalCompat;

import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLLoader;

import org.apache.logging.log4j.LogManager;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Decides which optional mixins apply.
 *
 * <p>{@code ServerAmmoMixin} applies only on a dedicated server; after it is applied, every call to
 * TaCZ Magazines' {@code ClientReloadKeyHandler.isSelectorOpen()} in the target class is replaced
 * with the constant {@code false}, since that is client-only state.
 *
 * <p>{@code MealGrenadeMixin} applies only when LR Tactical is supported.
 */
public final class MealMixinPlugin implements IMixinConfigPlugin {
    public static final String SELECTOR = "com/raiiiden/taczmagazines/client/ClientReloadKeyHandler";

    @Override public void onLoad(String mixinPackage) {}
    /**
     * Null here and from getMixins means no refmap override and no extra mixins beyond those the
     * config lists.
     */
    @Override public String getRefMapperConfig() { return null; }
    @Override public void acceptTargets(Set<String> mine, Set<String> theirs) {}
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String target, ClassNode node, String mixin, IMixinInfo info) {}

    @Override
    public boolean shouldApplyMixin(String target, String mixin) {
        // Names are matched by suffix, so a mixin in any package with this simple name is gated;
        // any other mixin always applies.
        if (mixin.endsWith(".ServerAmmoMixin")) {
            return FMLLoader.getDist().isDedicatedServer();
        }
        if (mixin.endsWith(".MealGrenadeMixin")) {
            return MealOptionalCompat.lrtacticalSupported();
        }
        return true;
    }

    @Override
    public void postApply(String target, ClassNode node, String mixin, IMixinInfo info) {
        if (mixin.endsWith(".ServerAmmoMixin")) {
            int removed = selectorChecksRemoved(node);
            if (removed > 0) {
                LogManager.getLogger().info(
                    "[Eternal Defense] TaCZ Magazines' reload selector check kept off the server's ammo code ({})",
                    removed);
            }
        }
    }

    /**
     * Walks every instruction of every method and counts replacements; returns 0 when the class
     * has no matching call, and postApply then logs nothing.
     */
    public static int selectorChecksRemoved(ClassNode node) {
        int removed = 0;
        for (MethodNode method : node.methods) {
            ListIterator<AbstractInsnNode> it = method.instructions.iterator();
            while (it.hasNext()) {
                var insn = it.next();
                if (insn instanceof MethodInsnNode call
                    && call.getOpcode() == Opcodes.INVOKESTATIC
                    && SELECTOR.equals(call.owner)
                    && "isSelectorOpen".equals(call.name)
                    && "()Z".equals(call.desc)) {
                    // Swapping the call for ICONST_0 keeps the stack balanced: the no-argument
                    // call pushed one int, and the constant pushes one int too, here false.
                    it.set(new InsnNode(Opcodes.ICONST_0));
                    removed++;
                }
            }
        }
        return removed;
    }
}
