// Stand-in for Minecraft's IntProvider (not the real game): a source of int values with a known maximum.
package net.minecraft.util.valueproviders;

public abstract class IntProvider {
    public abstract int m_142737_();
}
