package pl.torririx.solargridlink.mixin;

import com.hachirouwu.createsolar.CreateSolarConfig;
import com.hachirouwu.createsolar.SolarPanelBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.patryk3211.powergrid.electricity.base.IElectricEntity;
import org.patryk3211.powergrid.electricity.base.ProxyElectricBehaviour;
import org.patryk3211.powergrid.electricity.deviceconnector.BridgeElectricBehaviour;
import org.patryk3211.powergrid.electricity.deviceconnector.DeviceConnectorBlock;
import org.patryk3211.powergrid.electricity.sim.node.VoltageSourceCoupling;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.torririx.solargridlink.bridge.SolarBridge;
import pl.torririx.solargridlink.bridge.SolarBridgeSource;

/**
 * Replaces the default {@link BridgeElectricBehaviour} logic when the device connector faces a
 * Create: Solar panel. In that case the behaviour's own sub-behaviours are not constructed and each tick
 * the connector's bridge voltage source ({@link SolarBridgeSource}) is driven from the panel's FE buffer,
 * with the array output shared evenly across all connectors attached to the array.
 */
@Mixin(BridgeElectricBehaviour.class)
public abstract class BridgeElectricBehaviourMixin extends ProxyElectricBehaviour {

    /**
     * Once set, this flag is never cleared in this class. After the panel goes away the tick keeps
     * skipping the default logic and holds the source at zero instead of falling back.
     */
    @Unique
    private boolean solargridlink$solarMode;

    protected <T extends SmartBlockEntity & IElectricEntity> BridgeElectricBehaviourMixin(T be,
            Supplier<BlockPos> behaviourPosition) {
        super(be, behaviourPosition);
    }

    @Unique
    private boolean solargridlink$panelAttached() {
        // Any exception, such as a null level or a state without FACING, counts as no panel
        // attached.
        try {
            BlockEntity be = this.blockEntity;
            BlockState state = be.getBlockState();
            if (!(state.getBlock() instanceof DeviceConnectorBlock)) return false;
            Direction facing = state.getValue(DeviceConnectorBlock.FACING);
            BlockPos panelPos = be.getBlockPos().relative(facing);
            return be.getLevel().getBlockEntity(panelPos) instanceof SolarPanelBlockEntity;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Unique
    private void solargridlink$zeroBridgeSource() {
        if (this.blockEntity instanceof SolarBridgeSource source) {
            VoltageSourceCoupling coupling = source.getBridgeSource();
            if (coupling != null) {
                // Zero voltage behind MAX_RESISTANCE leaves the source in the circuit while it
                // drives essentially no current.
                coupling.setVoltage(0);
                coupling.setResistance(SolarBridge.MAX_RESISTANCE);
            }
        }
    }

    /** Skips the default behaviour construction when a panel is attached. */
    @Inject(method = "constructBehaviours", at = @At("HEAD"), cancellable = true)
    private void solargridlink$constructBehaviours(CallbackInfo ci) {
        // The default sub-behaviours are never created for a panel bridge, so the default tick
        // must also never run for it.
        if (solargridlink$panelAttached()) {
            solargridlink$solarMode = true;
            ci.cancel();
        }
    }

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void solargridlink$tick(CallbackInfo ci) {
        boolean attached = solargridlink$panelAttached();
        if (attached) solargridlink$solarMode = true;
        if (!solargridlink$solarMode) return;             // not a panel bridge -> default tick

        ci.cancel();                                       // a panel bridge never runs the default tick

        if (!attached) {                                   // panel gone -> stand down the source
            solargridlink$zeroBridgeSource();
            return;
        }
        if (!(this.blockEntity instanceof SolarBridgeSource source)) return;

        VoltageSourceCoupling src = source.getBridgeSource();
        if (src == null) {
            // Panel is attached but the source node has not been built yet: request a circuit rebuild.
            if (!this.getWorld().isClientSide) this.rebuildCircuit(false);
            return;
        }

        Direction facing = this.blockEntity.getBlockState().getValue(DeviceConnectorBlock.FACING);
        BlockPos panelPos = this.blockEntity.getBlockPos().relative(facing);
        BlockEntity panelBE = this.blockEntity.getLevel().getBlockEntity(panelPos);
        if (!(panelBE instanceof SolarPanelBlockEntity panel)) return; // defensive: should equal panelAttached()

        IEnergyStorage storage = panel.getEnergyStorage();
        if (storage == null) return;

        SolarBridge.PanelArraySnapshot array = SolarBridge.computeArray(panel);
        // Clamped to 1 to avoid dividing by zero. The array's output arrives once per interval, so
        // it is spread per tick. For example, 200 output with interval 20 gives 10 per tick.
        long producePeriod = Math.max(1, CreateSolarConfig.UPDATE_INTERVAL.get());
        double panelPerTick = (double) array.totalOutput() / producePeriod;
        // Each connector on the array gets an equal share. With 10 per tick and 2 connectors, each
        // budget is 5. A zero count is treated as 1.
        double budgetPerTick = panelPerTick / Math.max(1, array.connectorCount());

        SolarBridge.step(storage, src, budgetPerTick);
    }
}
