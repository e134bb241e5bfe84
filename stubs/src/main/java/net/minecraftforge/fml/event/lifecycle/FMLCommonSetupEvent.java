// Stand-in for Forge's FMLCommonSetupEvent (not the real Forge): the common setup phase.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
