package io.github.TalviRex.XLeaderBoards.enums;

/**
 * One constant per server line that loadNMS can load. Each lists the Minecraft versions it stands
 * for; an entry ending in ".x" stands for the whole line (1.8.x is 1.8, 1.8.8, ...).
 */
public enum MinecraftVersion {
    v1_8("1.8.x"),
    v1_9("1.9.x"),
    v1_11_R2("1.11.x"),
    v1_12("1.12.x"),
    v1_13("1.13.x"),
    v1_16("1.16.x"),
    v1_17("1.17.x"),
    v1_18_R2("1.18.2"),
    v1_19_R3("1.19.4"),
    v1_20_R1("1.20", "1.20.1"),
    v1_20_R2("1.20.2"),
    v1_20_R3("1.20.3", "1.20.4"),
    v1_20_R4("1.20.5", "1.20.6"),
    v1_21_R1("1.21", "1.21.1"),
    v1_21_R2("1.21.2", "1.21.3"),
    v1_21_R3("1.21.4"),
    v1_21_R4("1.21.5"),
    v1_21_R5("1.21.6", "1.21.7", "1.21.8"),
    v1_21_R6("1.21.9", "1.21.10"),
    v1_21_R7("1.21.11"),
    v1_21_R8;

    private final String[] versions;

    MinecraftVersion(String... versions) {
        this.versions = versions;
    }

    /**
     * Takes the craftbukkit package suffix ("v1_20_R3") or Bukkit.getBukkitVersion()
     * ("1.21.4-R0.1-SNAPSHOT"). Returns null for a version no constant stands for.
     */
    public static MinecraftVersion get(String version) {
        if (version.startsWith("v")) {
            for (MinecraftVersion value : values()) {
                // A line constant such as v1_8 takes every revision of its line (v1_8_R3).
                if (version.equals(value.name()) || (value.isLine() && version.startsWith(value.name() + "_R"))) {
                    return value;
                }
            }
            return null;
        }
        String minecraft = version.split("-")[0];
        for (MinecraftVersion value : values()) {
            for (String entry : value.versions) {
                boolean line = entry.endsWith(".x");
                String prefix = line ? entry.substring(0, entry.length() - 2) : entry;
                if (minecraft.equals(prefix) || (line && minecraft.startsWith(prefix + "."))) {
                    return value;
                }
            }
        }
        return null;
    }

    private boolean isLine() {
        return versions.length > 0 && versions[0].endsWith(".x");
    }
}
