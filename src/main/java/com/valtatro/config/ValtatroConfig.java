/*
 * Defines the mod's common Forge config, six generation settings under a "generation" section, and
 * repairs an existing valtatro-common.toml whose keys do not match them. The static block builds
 * COMMON_SPEC once and assigns every value handle. checkAndUpgradeConfig reads the file as plain
 * text. If any key is unknown or any of the six is missing, it backs the file up and rewrites it
 * with all six keys, keeping each value it can parse and using the default otherwise. Key names,
 * defaults, ranges and comment text are repeated in the spec, VALID_KEYS, the fallback locals and
 * the rewritten text, and must be changed in all four together.
 */
package com.valtatro.config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValtatroConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("valtatro");

    /**
     * Assigned only in the static block, after every value below has been defined.
     */
    public static final ForgeConfigSpec COMMON_SPEC;

    // Control settings
    public static final ForgeConfigSpec.DoubleValue TOTAL_SURFACE_COVER;
    public static final ForgeConfigSpec.IntValue BASE_COAL_DIAMETER;
    public static final ForgeConfigSpec.IntValue BASE_COAL_SPAWN_SIZE;
    public static final ForgeConfigSpec.IntValue MIN_DEPTH_Y;
    public static final ForgeConfigSpec.BooleanValue REPLACE_CAVE_AIR;
    public static final ForgeConfigSpec.BooleanValue BOWL_SHAPED;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // The push nests every key defined before the pop under a [generation] table, which is why
        // the rewrite emits a [generation] header above the keys.
        builder.comment("Strata: Great Ore Deposits (VALTATRO) Configuration").push("generation");

        TOTAL_SURFACE_COVER = builder
                .comment("Total surface area coverage fraction of all ore deposits combined (default: 0.0025 = 0.25% of Overworld).")
                .defineInRange("totalSurfaceCover", 0.0025, 0.0001, 1.0);

        BASE_COAL_DIAMETER = builder
                .comment("Maximum diameter in blocks for the base coal deposit biome (default: 560 blocks). Other ore diameters scale from this.")
                .defineInRange("baseCoalDiameter", 560, 50, 5000);

        BASE_COAL_SPAWN_SIZE = builder
                .comment("Base cluster spawn size for coal ore (vanilla default: 17).")
                .defineInRange("baseCoalSpawnSize", 17, 1, 100);

        MIN_DEPTH_Y = builder
                .comment("Minimum Y level down to which the land is filled with solid ore (default: -10).")
                .defineInRange("minDepthY", -10, -64, 320);

        REPLACE_CAVE_AIR = builder
                .comment("If true, caves in the deposit biome will be completely filled with solid ore and stone (no caves).")
                .define("replaceCaveAir", true);

        BOWL_SHAPED = builder
                .comment("If true, the ore deposit forms a geological bowl in cross-section with lowest point at center.")
                .define("bowlShaped", true);

        builder.pop();
        // Build must come after every define and the pop, so the spec contains all six keys in the
        // one section.
        COMMON_SPEC = builder.build();
    }

    /**
     * Must list exactly the key names passed to define and defineInRange above. A key defined in
     * the spec but absent here counts as obsolete on every check, and the rewrite below leaves it
     * out.
     */
    private static final Set<String> VALID_KEYS = Set.of(
            "totalSurfaceCover",
            "baseCoalDiameter",
            "baseCoalSpawnSize",
            "minDepthY",
            "replaceCaveAir",
            "bowlShaped"
    );

    /**
     * Does nothing when the config directory or the file is absent. Any I/O or parse failure
     * inside is logged rather than thrown, so a broken file never stops the caller.
     */
    public static void checkAndUpgradeConfig() {
        try {
            Path configDir = FMLPaths.CONFIGDIR.get();
            if (configDir == null) {
                return;
            }
            Path configFile = configDir.resolve("valtatro-common.toml");
            if (!Files.exists(configFile)) {
                return;
            }

            String content = Files.readString(configFile, StandardCharsets.UTF_8);
            // Splitting on an optional carriage return handles both Windows and Unix line endings,
            // so no key keeps a trailing '\r'.
            String[] lines = content.split("\\r?\\n");
            Set<String> foundKeys = new HashSet<>();
            boolean hasObsoleteKey = false;

            for (String rawLine : lines) {
                String line = rawLine.trim();
                // Comments, blank lines and table headers such as [generation] carry no key.
                // Trimming first lets tab-indented keys and comments match.
                if (line.isEmpty() || line.startsWith("#") || line.startsWith("[")) {
                    continue;
                }

                // A line without '=' is neither counted as found nor flagged obsolete.
                int eqIndex = line.indexOf('=');
                if (eqIndex != -1) {
                    String key = line.substring(0, eqIndex).trim();
                    if (!VALID_KEYS.contains(key)) {
                        hasObsoleteKey = true;
                    } else {
                        foundKeys.add(key);
                    }
                }
            }

            // foundKeys holds only valid keys and a set ignores repeats, so a size below six means
            // at least one key is absent. For example, a file with five of the keys, one of them
            // written twice, gives size 5, which is less than 6.
            boolean isMissingKeys = foundKeys.size() < VALID_KEYS.size();

            if (hasObsoleteKey || isMissingKeys) {
                LOGGER.info("Detected outdated valtatro-common.toml. Upgrading configuration to current specification...");
                Path backupFile = configDir.resolve("valtatro-common.toml.bak");
                try {
                    // REPLACE_EXISTING overwrites any earlier .bak. A failed copy is swallowed and
                    // the rewrite still goes ahead.
                    Files.copy(configFile, backupFile, StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception ignored) {}

                // These fallbacks equal the spec defaults and stay in effect for any key the file
                // lacks or whose value cannot be parsed.
                double totalSurfaceCover = 0.0025;
                int baseCoalDiameter = 560;
                int baseCoalSpawnSize = 17;
                int minDepthY = -10;
                boolean replaceCaveAir = true;
                boolean bowlShaped = true;

                // The second pass matches by key prefix on trimmed lines. Comment lines start with
                // '#', so they never match, and obsolete keys are simply not carried over.
                for (String rawLine : lines) {
                    String line = rawLine.trim();
                    if (line.startsWith("totalSurfaceCover")) {
                        totalSurfaceCover = parseDoubleOrDefault(line, 0.0025);
                    } else if (line.startsWith("baseCoalDiameter")) {
                        baseCoalDiameter = parseIntOrDefault(line, 560);
                    } else if (line.startsWith("baseCoalSpawnSize")) {
                        baseCoalSpawnSize = parseIntOrDefault(line, 17);
                    } else if (line.startsWith("minDepthY")) {
                        minDepthY = parseIntOrDefault(line, -10);
                    } else if (line.startsWith("replaceCaveAir")) {
                        replaceCaveAir = parseBooleanOrDefault(line, true);
                    } else if (line.startsWith("bowlShaped")) {
                        bowlShaped = parseBooleanOrDefault(line, true);
                    }
                }

                // The rebuilt text mirrors the spec's section, comments and range lines, so the
                // file looks as Forge would write it.
                StringBuilder sb = new StringBuilder();
                sb.append("#Strata: Great Ore Deposits (VALTATRO) Configuration\n");
                sb.append("[generation]\n");
                sb.append("\t#Total surface area coverage fraction of all ore deposits combined (default: 0.0025 = 0.25% of Overworld).\n");
                sb.append("\t#Range: 1.0E-4 ~ 1.0\n");
                sb.append("\ttotalSurfaceCover = ").append(totalSurfaceCover).append("\n");

                sb.append("\t#Maximum diameter in blocks for the base coal deposit biome (default: 560 blocks). Other ore diameters scale from this.\n");
                sb.append("\t#Range: 50 ~ 5000\n");
                sb.append("\tbaseCoalDiameter = ").append(baseCoalDiameter).append("\n");

                sb.append("\t#Base cluster spawn size for coal ore (vanilla default: 17).\n");
                sb.append("\t#Range: 1 ~ 100\n");
                sb.append("\tbaseCoalSpawnSize = ").append(baseCoalSpawnSize).append("\n");

                sb.append("\t#Minimum Y level down to which the land is filled with solid ore (default: -10).\n");
                sb.append("\t#Range: -64 ~ 320\n");
                sb.append("\tminDepthY = ").append(minDepthY).append("\n");

                sb.append("\t#If true, caves in the deposit biome will be completely filled with solid ore and stone (no caves).\n");
                // Boolean settings get no range line, matching the spec's plain define.
                sb.append("\treplaceCaveAir = ").append(replaceCaveAir).append("\n");

                sb.append("\t#If true, the ore deposit forms a geological bowl in cross-section with lowest point at center.\n");
                sb.append("\tbowlShaped = ").append(bowlShaped).append("\n");

                // Overwrites the original file in place; the only copy of the old content is the
                // backup made above.
                Files.writeString(configFile, sb.toString(), StandardCharsets.UTF_8);
                LOGGER.info("Successfully replaced valtatro-common.toml with clean updated configuration.");
            }
        } catch (Exception e) {
            LOGGER.error("Failed to upgrade valtatro-common.toml: " + e.getMessage(), e);
        }
    }

    /**
     * Parses the text after the first '='. For example, "minDepthY = -20" gives -20, while
     * "minDepthY = abc" or a line with no '=' gives the supplied default.
     */
    private static double parseDoubleOrDefault(String line, double defaultValue) {
        try {
            int eq = line.indexOf('=');
            if (eq == -1) return defaultValue;
            return Double.parseDouble(line.substring(eq + 1).trim());
        } catch (Exception ignored) {}
        return defaultValue;
    }

    private static int parseIntOrDefault(String line, int defaultValue) {
        try {
            int eq = line.indexOf('=');
            if (eq == -1) return defaultValue;
            return Integer.parseInt(line.substring(eq + 1).trim());
        } catch (Exception ignored) {}
        return defaultValue;
    }

    /**
     * Boolean.parseBoolean does not throw: any value other than "true", in any case, yields false.
     * The default is therefore returned only when the line has no '='.
     */
    private static boolean parseBooleanOrDefault(String line, boolean defaultValue) {
        try {
            int eq = line.indexOf('=');
            if (eq == -1) return defaultValue;
            return Boolean.parseBoolean(line.substring(eq + 1).trim());
        } catch (Exception ignored) {}
        return defaultValue;
    }
}
