/*
 * The loader constructs this class, which puts the Device Connector block into the block registry.
 */
package org.patryk3211.powergrid;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.common.Mod;

import org.patryk3211.powergrid.electricity.deviceconnector.DeviceConnectorBlock;
import org.patryk3211.powergrid.electricity.deviceconnector.DeviceConnectorBlockEntity;

/** Stand-in for Powergrid's mod class: registers the Device Connector. */
@Mod("powergrid")
public class PowerGrid {
    public static final BlockEntityType<DeviceConnectorBlockEntity> DEVICE_CONNECTOR = new BlockEntityType<>();

    public PowerGrid() {
        Registry.register(BuiltInRegistries.BLOCK, "powergrid:device_connector", new DeviceConnectorBlock());
    }
}
