// Stand-in for Minecraft's IntProvider (not the real game): a source of int values with a known maximum.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    public abstract int m_214085_(RandomSource random);

    public abstract int m_142737_();
}
