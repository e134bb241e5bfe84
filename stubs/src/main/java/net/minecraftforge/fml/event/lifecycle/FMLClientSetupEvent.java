// Stand-in for Forge's FMLClientSetupEvent (not the real Forge): the client setup phase.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
