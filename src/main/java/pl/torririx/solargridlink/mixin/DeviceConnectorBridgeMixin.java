/*
 * Gives a device connector solar-bridge behaviour whenever the block entity on its facing side is
 * a solar panel, re-checking that neighbour on every call rather than caching it. With a panel
 * present, circuit building is replaced by two terminals joined by a wire plus an internal voltage
 * source node. That node is kept in a unique field and handed out through getBridgeSource for the
 * connector's tick logic to drive. The goggle tooltip is also swapped for the array's output, this
 * connector's share, and the buffer fill with its derived voltage.
 */
package pl.torririx.solargridlink.mixin;

import com.hachirouwu.createsolar.CreateSolarConfig;
import com.hachirouwu.createsolar.SolarPanelBlockEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.patryk3211.powergrid.electricity.base.ElectricBlockEntity;
import org.patryk3211.powergrid.electricity.base.IElectricEntity;
import org.patryk3211.powergrid.electricity.deviceconnector.DeviceConnectorBlock;
import org.patryk3211.powergrid.electricity.deviceconnector.DeviceConnectorBlockEntity;
import org.patryk3211.powergrid.electricity.febridge.IFEBridgeHandler;
import org.patryk3211.powergrid.electricity.sim.ElectricWire;
import org.patryk3211.powergrid.electricity.sim.node.VoltageSourceCoupling;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pl.torririx.solargridlink.SolarGridConfig;
import pl.torririx.solargridlink.bridge.SolarBridge;
import pl.torririx.solargridlink.bridge.SolarBridgeSource;

/**
 * Turns a {@link DeviceConnectorBlockEntity} that faces a Create: Solar panel into a solar power bridge.
 *
 * <p>With a panel attached, the circuit is built as two terminals joined by a wire plus a
 * {@link VoltageSourceCoupling} between them, exposed through {@link SolarBridgeSource}; the goggle tooltip
 * shows the panel array's output and buffer state. Without a panel the connector behaves as before.
 */
@Mixin(DeviceConnectorBlockEntity.class)
public abstract class DeviceConnectorBridgeMixin extends ElectricBlockEntity implements SolarBridgeSource {

    /**
     * Assigned only when buildCircuit runs with a panel attached, and cleared when a later build
     * finds none.
     */
    @Unique
    private ElectricWire solargridlink$wire;

    /**
     * Stays null until a build with a panel attached, and returns to null when a rebuild finds no
     * panel, so every caller of getBridgeSource must handle null.
     */
    @Unique
    private VoltageSourceCoupling solargridlink$source;

    protected DeviceConnectorBridgeMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public VoltageSourceCoupling getBridgeSource() {
        return solargridlink$source;
    }

    /** Resolve the panel on the side this connector faces, if any. */
    @Unique
    private SolarPanelBlockEntity solargridlink$panel() {
        // Before the entity is placed in a level there is no neighbour to look up, so the
        // connector counts as having no panel.
        if (this.level == null) return null;
        Direction facing = this.getBlockState().getValue(DeviceConnectorBlock.FACING);
        // The neighbour is the block one step from this connector in its FACING direction.
        BlockEntity be = this.level.getBlockEntity(this.worldPosition.relative(facing));
        return be instanceof SolarPanelBlockEntity p ? p : null;
    }

    @Unique
    private boolean solargridlink$isPanelAttached() {
        return solargridlink$panel() != null;
    }

    /** Build the solar-bridge topology when a panel is attached, otherwise leave the default circuit. */
    @Inject(method = "buildCircuit", at = @At("HEAD"), cancellable = true)
    private void solargridlink$buildCircuit(IElectricEntity.CircuitBuilder builder, CallbackInfo ci) {
        // The topology is fixed at build time: a panel added or removed afterwards takes effect
        // only once the circuit is rebuilt.
        if (!solargridlink$isPanelAttached()) {
            // No panel now: forget our references and let the default circuit be built.
            solargridlink$wire = null;
            solargridlink$source = null;
            return;
        }

        builder.setTerminalCount(2);
        // Both terminals are also tied directly together by a wire built with the given value.
        solargridlink$wire = builder.connect(100.0f, builder.terminalNode(0), builder.terminalNode(1));
        // Voltage source between the two terminals, with 0.5 as its initial resistance.
        solargridlink$source = builder.addInternalNode(VoltageSourceCoupling.class,
            new Object[]{builder.terminalNode(0), builder.terminalNode(1), 0.5f});
        // Cancelling skips the default buildCircuit body, so its topology is not added on top of
        // the bridge.
        ci.cancel();
    }

    @Inject(method = "addToGoggleTooltip", at = @At("HEAD"), cancellable = true)
    private void solargridlink$addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking,
            CallbackInfoReturnable<Boolean> cir) {
        if (solargridlink$isPanelAttached()) {
            solargridlink$goggleTooltip(tooltip);
            // Setting the return value also cancels the default tooltip and reports that lines
            // were added.
            cir.setReturnValue(true);
        }
    }

    @Unique
    private void solargridlink$goggleTooltip(List<Component> tooltip) {
        Component indent = Component.literal("    ");
        // One space wider than indent, so value lines sit under their headings.
        Component indent2 = Component.literal("     ");
        tooltip.add(indent.copy().append(Component.translatable("solargridlink.tooltip.title")).withStyle(ChatFormatting.WHITE));

        SolarPanelBlockEntity panel = solargridlink$panel();
        IEnergyStorage bat = (panel == null) ? null : panel.getEnergyStorage();
        if (panel == null || bat == null) {
            tooltip.add(indent.copy().append(Component.translatable("solargridlink.tooltip.no_data"))
                .withStyle(ChatFormatting.RED));
            return;
        }

        // Power output of the whole panel array.
        SolarBridge.PanelArraySnapshot array = SolarBridge.computeArray(panel);
        // The panel's output is divided by the update interval to give a per-tick rate, with the
        // interval floored at 1 to avoid dividing by zero. For example, 400 FE every 20 ticks
        // gives 20 FE/tick, which is 400 FE/s or 0.40 kFE/s.
        long producePeriod = Math.max(1, CreateSolarConfig.UPDATE_INTERVAL.get());
        double fePerTick = (double) array.totalOutput() / producePeriod;
        double fePerSec = fePerTick * 20;
        // The per-tick FE rate is divided by the FE-per-watt conversion factor to show it in
        // watts.
        double watts = fePerTick / IFEBridgeHandler.wattToFE();

        tooltip.add(indent.copy().append(Component.translatable("solargridlink.tooltip.output")).withStyle(ChatFormatting.GRAY));
        tooltip.add(indent2.copy().append(Component.literal(String.format(Locale.ROOT,
            "☀ %d p  ·  ⚡ %.2f kFE/s  ·  %.2f W",
            array.panelCount(), fePerSec / 1000.0, watts))).withStyle(ChatFormatting.AQUA));
        // Uses the same even split as the bridge's tick budget. For example, 20 FE/tick over 4
        // connectors gives 5 FE/tick, shown as 0.10 kFE/s.
        if (array.connectorCount() > 1) {
            double share = fePerTick / array.connectorCount();
            tooltip.add(indent.copy().append(Component.translatable("solargridlink.tooltip.share")).withStyle(ChatFormatting.GRAY));
            tooltip.add(indent2.copy().append(Component.literal(String.format(Locale.ROOT,
                "⚡ %.2f kFE/s  ·  %.2f W",
                share * 20 / 1000.0, share / IFEBridgeHandler.wattToFE())))
                .withStyle(ChatFormatting.AQUA));
        }

        // Buffer fill and the voltage derived from it.
        int max = bat.getMaxEnergyStored();
        int stored = bat.getEnergyStored();
        // Fill is clamped to 1 if stored exceeds max, and an empty-capacity buffer reads 0 instead
        // of dividing by zero. For example, 5000 of 10000 gives a fill of 0.5, so volts is
        // BASE_VOLTAGE plus half of VOLTAGE_PER_CHARGE.
        double fill = max > 0 ? Math.min(1.0, (double) stored / max) : 0.0;
        double volts = SolarGridConfig.BASE_VOLTAGE.getAsDouble()
            + SolarGridConfig.VOLTAGE_PER_CHARGE.getAsDouble() * fill;
        tooltip.add(indent.copy().append(Component.translatable("solargridlink.tooltip.buffer")).withStyle(ChatFormatting.GRAY));
        tooltip.add(indent2.copy().append(Component.literal(String.format(Locale.ROOT,
            "⚡ %.0f%%  ·  %.1f V", fill * 100, volts))).withStyle(ChatFormatting.YELLOW));

        // Warn when the panel's storage does not allow extraction.
        if (!bat.canExtract()) {
            // Shown whenever the panel's storage reports that it cannot be extracted from.
            tooltip.add(indent.copy()
                .append(Component.translatable("solargridlink.tooltip.attach_bottom"))
                .withStyle(ChatFormatting.RED));
        }
    }
}
