// Stand-in for Minecraft's NoneFeatureConfiguration (not the real game): the empty feature configuration.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration f_67816_ = new NoneFeatureConfiguration();
    /** Carries no data: encodes to an empty string. */
    public static final Codec<NoneFeatureConfiguration> f_67815_ = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, NoneFeatureConfiguration input) {
            return DataResult.success(ops.createString(""));
        }
    };
}
