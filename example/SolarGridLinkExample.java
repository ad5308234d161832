/*
 * Starts the loader for the client dist, which applies the mixins and builds the mod classes, then
 * sets up a level at noon with four panels and a connector on one of them. After 300 ticks it
 * reads the connector's bridge source, the panel's energy buffer and the goggle tooltip. Last, it
 * lists the configs on the mod's config screen. Day time never advances in this level, so the
 * panels' output stays at its noon value.
 */
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.patryk3211.powergrid.electricity.deviceconnector.DeviceConnectorBlock;
import org.patryk3211.powergrid.electricity.deviceconnector.DeviceConnectorBlockEntity;
import org.patryk3211.powergrid.electricity.sim.node.VoltageSourceCoupling;

import pl.torririx.solargridlink.bridge.SolarBridgeSource;

/** Does the host's part and a player's: a 2x2 panel array at noon, a connector placed on one panel. */
public class SolarGridLinkExample {
    public static void main(String[] args) throws Throwable {
        FMLLoader.start(Dist.CLIENT);
        Level level = new Level(false);
        // 6000 is a quarter of the 24000-tick day, and sin(pi * 6000 / 12000) = 1, so each panel
        // makes its full 200 per update.
        level.setDayTime(6000L);
        Block panel = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("createsolar:solar_panel"));
        for (int x = 0; x < 2; x++) for (int z = 0; z < 2; z++) level.setBlockAndUpdate(new BlockPos(x, 0, z), panel.defaultBlockState());
        var connector = (DeviceConnectorBlock) BuiltInRegistries.BLOCK.get(ResourceLocation.parse("powergrid:device_connector"));
        System.out.println("Connector placed on top of a panel: " + connector.place(level, new BlockPos(0, 0, 0), Direction.UP));
        // Panels update when game time is a multiple of the interval. At the default of 20, ticks
        // 20 to 300 give 15 updates, which is 3000 FE per panel before any draw.
        for (int tick = 0; tick < 300; tick++) level.tick();

        // The connector was placed on (0, 0, 0) facing up, and its block entity is read one block
        // above that.
        var blockEntity = (DeviceConnectorBlockEntity) level.getBlockEntity(new BlockPos(0, 1, 0));
        VoltageSourceCoupling source = ((SolarBridgeSource) blockEntity).getBridgeSource();
        System.out.printf("Bridge: %.3f V, %.4f A%n", source.getVoltage(), source.getCurrent());
        IEnergyStorage buffer = level.getCapability(Capabilities.EnergyStorage.BLOCK, new BlockPos(0, 0, 0), Direction.UP);
        System.out.println("Panel buffer: " + buffer.getEnergyStored() + " / " + buffer.getMaxEnergyStored() + " FE");
        List<Component> tooltip = new ArrayList<>();
        blockEntity.addToGoggleTooltip(tooltip, false);
        System.out.println("Goggle tooltip:");
        tooltip.forEach(line -> System.out.println(line.getString()));

        ModContainer mod = FMLLoader.MODS.get("solargridlink");
        // orElseThrow fails if the mod registered no config screen factory.
        var screen = (ConfigurationScreen) mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null);
        screen.getConfigs().forEach(config -> System.out.println("Config screen: " + config.type() + " config " + config.fileName()));
    }
}
