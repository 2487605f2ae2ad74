// Stand-in for Minecraft's SoundEvents: only the constants this mod uses, as plain objects with ids.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Sound event constants. Each id is the constant's own name, as the game's ids are not known here. */
public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent f_11671_ = event("f_11671_");
    public static final SoundEvent f_11672_ = event("f_11672_");
    public static final SoundEvent f_11673_ = event("f_11673_");
    public static final SoundEvent f_11675_ = event("f_11675_");
    public static final SoundEvent f_11677_ = event("f_11677_");
    public static final SoundEvent f_11678_ = event("f_11678_");
    public static final SoundEvent f_11679_ = event("f_11679_");
    public static final SoundEvent f_11691_ = event("f_11691_");
    public static final SoundEvent f_11696_ = event("f_11696_");
    public static final SoundEvent f_11699_ = event("f_11699_");
    public static final SoundEvent f_11724_ = event("f_11724_");
    public static final SoundEvent f_11725_ = event("f_11725_");
    public static final SoundEvent f_11736_ = event("f_11736_");
    public static final SoundEvent f_11739_ = event("f_11739_");
    public static final SoundEvent f_11745_ = event("f_11745_");
    public static final SoundEvent f_11769_ = event("f_11769_");
    public static final SoundEvent f_11770_ = event("f_11770_");
    public static final SoundEvent f_11772_ = event("f_11772_");
    public static final SoundEvent f_11796_ = event("f_11796_");
    public static final SoundEvent f_11797_ = event("f_11797_");
    public static final SoundEvent f_11843_ = event("f_11843_");
    public static final SoundEvent f_11847_ = event("f_11847_");
    public static final SoundEvent f_11852_ = event("f_11852_");
    public static final SoundEvent f_11861_ = event("f_11861_");
    public static final SoundEvent f_11862_ = event("f_11862_");
    public static final SoundEvent f_11864_ = event("f_11864_");
    public static final SoundEvent f_11866_ = event("f_11866_");
    public static final SoundEvent f_11886_ = event("f_11886_");
    public static final SoundEvent f_11887_ = event("f_11887_");
    public static final SoundEvent f_11897_ = event("f_11897_");
    public static final SoundEvent f_11911_ = event("f_11911_");
    public static final SoundEvent f_11913_ = event("f_11913_");
    public static final SoundEvent f_11932_ = event("f_11932_");
    public static final SoundEvent f_11936_ = event("f_11936_");
    public static final SoundEvent f_11937_ = event("f_11937_");
    public static final SoundEvent f_11942_ = event("f_11942_");
    public static final SoundEvent f_12011_ = event("f_12011_");
    public static final SoundEvent f_12013_ = event("f_12013_");
    public static final SoundEvent f_12019_ = event("f_12019_");
    public static final SoundEvent f_12023_ = event("f_12023_");
    public static final SoundEvent f_12043_ = event("f_12043_");
    public static final SoundEvent f_12045_ = event("f_12045_");
    public static final SoundEvent f_12046_ = event("f_12046_");
    public static final SoundEvent f_12055_ = event("f_12055_");
    public static final SoundEvent f_12056_ = event("f_12056_");
    public static final SoundEvent f_12065_ = event("f_12065_");
    public static final SoundEvent f_12088_ = event("f_12088_");
    public static final Holder.Reference<SoundEvent> f_12210_ = holder("f_12210_");
    public static final SoundEvent f_12227_ = event("f_12227_");
    public static final SoundEvent f_12229_ = event("f_12229_");
    public static final SoundEvent f_12231_ = event("f_12231_");
    public static final SoundEvent f_12275_ = event("f_12275_");
    public static final SoundEvent f_12288_ = event("f_12288_");
    public static final SoundEvent f_12311_ = event("f_12311_");
    public static final SoundEvent f_12314_ = event("f_12314_");
    public static final SoundEvent f_12317_ = event("f_12317_");
    public static final Holder.Reference<SoundEvent> f_12355_ = holder("f_12355_");
    public static final SoundEvent f_12356_ = event("f_12356_");
    public static final SoundEvent f_12359_ = event("f_12359_");
    public static final SoundEvent f_12360_ = event("f_12360_");
    public static final SoundEvent f_12361_ = event("f_12361_");
    public static final SoundEvent f_12363_ = event("f_12363_");
    public static final SoundEvent f_12381_ = event("f_12381_");
    public static final SoundEvent f_12382_ = event("f_12382_");
    public static final SoundEvent f_12388_ = event("f_12388_");
    public static final SoundEvent f_12419_ = event("f_12419_");
    public static final SoundEvent f_12420_ = event("f_12420_");
    public static final SoundEvent f_12421_ = event("f_12421_");
    public static final SoundEvent f_12423_ = event("f_12423_");
    public static final SoundEvent f_12424_ = event("f_12424_");
    public static final SoundEvent f_12425_ = event("f_12425_");
    public static final SoundEvent f_12426_ = event("f_12426_");
    public static final SoundEvent f_12427_ = event("f_12427_");
    public static final SoundEvent f_12432_ = event("f_12432_");
    public static final SoundEvent f_12433_ = event("f_12433_");
    public static final SoundEvent f_12434_ = event("f_12434_");
    public static final SoundEvent f_12437_ = event("f_12437_");
    public static final SoundEvent f_12496_ = event("f_12496_");
    public static final SoundEvent f_12507_ = event("f_12507_");
    public static final SoundEvent f_12513_ = event("f_12513_");
    public static final SoundEvent f_12522_ = event("f_12522_");
    public static final SoundEvent f_12524_ = event("f_12524_");
    public static final SoundEvent f_12530_ = event("f_12530_");
    public static final SoundEvent f_12531_ = event("f_12531_");
    public static final SoundEvent f_12536_ = event("f_12536_");
    public static final SoundEvent f_12548_ = event("f_12548_");
    public static final SoundEvent f_12550_ = event("f_12550_");
    public static final SoundEvent f_12552_ = event("f_12552_");
    public static final SoundEvent f_12553_ = event("f_12553_");
    public static final SoundEvent f_12563_ = event("f_12563_");
    public static final SoundEvent f_12598_ = event("f_12598_");
    public static final SoundEvent f_12601_ = event("f_12601_");
    public static final SoundEvent f_12603_ = event("f_12603_");
    public static final SoundEvent f_12608_ = event("f_12608_");
    public static final SoundEvent f_12615_ = event("f_12615_");
    public static final SoundEvent f_12618_ = event("f_12618_");
    public static final SoundEvent f_12619_ = event("f_12619_");
    public static final SoundEvent f_12621_ = event("f_12621_");
    public static final SoundEvent f_12628_ = event("f_12628_");
    public static final SoundEvent f_12635_ = event("f_12635_");
    public static final SoundEvent f_12642_ = event("f_12642_");
    public static final SoundEvent f_12645_ = event("f_12645_");
    public static final SoundEvent f_12646_ = event("f_12646_");
    public static final SoundEvent f_144206_ = event("f_144206_");
    public static final SoundEvent f_184215_ = event("f_184215_");
    public static final SoundEvent f_184216_ = event("f_184216_");
    public static final SoundEvent f_276532_ = event("f_276532_");

    /**
     * The game registers each of these sound events in its sound event registry; this only builds
     * a SoundEvent object and registers nothing.
     */
    private static SoundEvent event(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }

    /**
     * The game's holder constants are the reference holders of registered sound events. This one
     * is built directly from a fresh event and a key under a "minecraft:sound_event" registry key,
     * and it is bound to no registry.
     */
    private static Holder.Reference<SoundEvent> holder(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return new Holder.Reference<>(ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("minecraft", "sound_event")), id),
                SoundEvent.m_262824_(id));
    }
}
