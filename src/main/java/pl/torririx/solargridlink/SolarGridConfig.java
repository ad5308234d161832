/*
 * Declares the mod's common config spec, split into a "panel" section that shapes the bridge's
 * voltage and reserve drain and an "array" section that caps the panel flood fill. SolarBridge
 * reads these values on every call, so a change takes effect on its next step or scan.
 */
package pl.torririx.solargridlink;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common configuration for the solar panel bridge.
 *
 * <p>The nominal voltage follows the charge level of the buffer:
 * {@code nominal = BASE_VOLTAGE + VOLTAGE_PER_CHARGE * charge}.
 */
public class SolarGridConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.DoubleValue BASE_VOLTAGE;
    public static final ModConfigSpec.DoubleValue VOLTAGE_PER_CHARGE;
    public static final ModConfigSpec.DoubleValue SOURCE_RESISTANCE;
    public static final ModConfigSpec.DoubleValue BUFFER_BACKUP_SECONDS;
    public static final ModConfigSpec.IntValue MAX_SCAN_PANELS;

    public static final ModConfigSpec SPEC;

    static {
        // push and pop bracket the four panel keys in one section; without the pop at the end, the
        // array key would nest inside it.
        BUILDER.push("panel");
        BASE_VOLTAGE = BUILDER
            .comment("Panel voltage (V) at a full buffer. Default: 11.5")
            .defineInRange("baseVoltage", 11.5, 1.0, 1000.0);
        // With the defaults, a half-full buffer gives 11.5 + 1.2 * 0.5 = 12.1 V and a full one
        // 12.7 V.
        VOLTAGE_PER_CHARGE = BUILDER
            .comment("Extra voltage (V) per full charge. Default: 1.2")
            .defineInRange("voltagePerCharge", 1.2, 0.0, 1000.0);
        SOURCE_RESISTANCE = BUILDER
            .comment("Internal resistance (ohm). Lower = stiffer voltage. Default: 0.5")
            .defineInRange("sourceResistance", 0.5, 0.01, 100.0);
        // The reserve rate is stored / (20 * seconds); at the default of 30, a buffer holding
        // 60,000 FE allows 100 FE per tick on top of production.
        BUFFER_BACKUP_SECONDS = BUILDER
            .comment("Night backup time of a full buffer (s). Default: 30.0")
            .defineInRange("bufferBackupSeconds", 30.0, 1.0, 600.0);
        BUILDER.pop();

        BUILDER.push("array");
        // When computeArray reaches this count it stops and returns a truncated snapshot, logging
        // the warning only once.
        MAX_SCAN_PANELS = BUILDER
            .comment("Max panels scanned per array (safety limit). Default: 5000")
            .defineInRange("maxScanPanels", 5000, 100, 1000000);
        BUILDER.pop();

        // build must run after every define call, and SolarGridLink registers the resulting SPEC.
        SPEC = BUILDER.build();
    }
}
