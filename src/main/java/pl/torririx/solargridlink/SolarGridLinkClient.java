/*
 * Client-only entry point that exposes the mod's config through NeoForge's built-in configuration
 * screen.
 */
package pl.torririx.solargridlink;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Dist.CLIENT keeps this class from loading on a dedicated server.
 */
@Mod(value = SolarGridLink.MODID, dist = Dist.CLIENT)
public class SolarGridLinkClient {
    public SolarGridLinkClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
