// Stand-in for Forge's FMLClientSetupEvent: posted on the mod bus when a client sets up.
package net.minecraftforge.fml.event.lifecycle;

/** Client setup; enqueueWork runs the work. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
