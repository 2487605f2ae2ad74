// Stand-in for Forge's FMLCommonSetupEvent: posted on the mod bus on both sides at setup.
package net.minecraftforge.fml.event.lifecycle;

/** Common setup; enqueueWork runs the work. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
