package com.hachirouwu.createsolar;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;

/** Stand-in for Create: Solar's mod class: registers the solar panel and its buffer as its energy capability. */
@Mod("createsolar")
public class CreateSolar {
    public static final BlockEntityType<SolarPanelBlockEntity> SOLAR_PANEL = new BlockEntityType<>();

    public CreateSolar() {
        Registry.register(BuiltInRegistries.BLOCK, "createsolar:solar_panel", new SolarPanelBlock());
        Capabilities.EnergyStorage.BLOCK.registerBlockEntity(SOLAR_PANEL, (panel, side) -> panel.getEnergyStorage());
    }
}
