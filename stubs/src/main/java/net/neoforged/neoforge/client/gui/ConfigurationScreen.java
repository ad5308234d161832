package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

/** Stand-in for NeoForge's generic ConfigurationScreen: it holds the mod's configs it edits and renders nothing. */
public class ConfigurationScreen extends Screen {
    private final ModContainer mod;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        this.mod = mod;
    }

    public List<ModConfig> getConfigs() {
        return mod.getConfigs();
    }
}
