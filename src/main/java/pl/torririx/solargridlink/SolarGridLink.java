/*
 * Mod entry point; its constructor registers SolarGridConfig.SPEC as the common config, so the
 * values SolarBridge reads are backed by a config file.
 */
package pl.torririx.solargridlink;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

/**
 * Mod entry point: bridges createsolar panels into powergrid. Registers the common config.
 */
@Mod(SolarGridLink.MODID)
public class SolarGridLink {
    public static final String MODID = "solargridlink";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SolarGridLink(IEventBus modEventBus, ModContainer modContainer) {
        // COMMON makes one config apply on both the client and the server.
        modContainer.registerConfig(ModConfig.Type.COMMON, SolarGridConfig.SPEC);
    }
}
