package com.hachirouwu.createsolar;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for Create: Solar's config: the ticks between two updates of a panel's output. */
public class CreateSolarConfig {
    public static final ModConfigSpec.IntValue UPDATE_INTERVAL = new ModConfigSpec.Builder()
            .comment("Ticks between panel output updates").defineInRange("updateInterval", 20, 1, 1200);
}
