// Stand-in for Minecraft's ProfilerFiller: only the type, which the mod's recipe mixin names.
package net.minecraft.util.profiling;

/** The profiler a reload reports to; the stand-in profiles nothing. */
public interface ProfilerFiller {
}
