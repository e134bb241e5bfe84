// Stand-in for Minecraft's ProfilerFiller (not the real game): the profiler handed to reload listeners.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
