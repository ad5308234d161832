/*
 * initialize builds the two-terminal circuit, then starts the bridge. tick runs the parent's tick,
 * then the bridge's.
 */
package org.patryk3211.powergrid.electricity.deviceconnector;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

import org.patryk3211.powergrid.PowerGrid;
import org.patryk3211.powergrid.electricity.base.ElectricBlockEntity;

/** Stand-in for Powergrid's Device Connector block entity: two terminals and a bridge behaviour. */
public class DeviceConnectorBlockEntity extends ElectricBlockEntity {
    private final BridgeElectricBehaviour bridge = new BridgeElectricBehaviour(this, this::getBlockPos);

    public DeviceConnectorBlockEntity(BlockPos pos, BlockState state) {
        super(PowerGrid.DEVICE_CONNECTOR, pos, state);
    }

    @Override
    public void initialize() {
        super.initialize();
        bridge.initialize();
    }

    @Override
    public void tick() {
        super.tick();
        bridge.tick();
    }

    @Override
    public void buildCircuit(CircuitBuilder builder) {
        builder.setTerminalCount(2);
    }

    /** The goggle tooltip; a plain connector adds nothing. */
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return false;
    }
}
