package org.patryk3211.powergrid.electricity.deviceconnector;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Stand-in for Powergrid's Device Connector block: placed against a block that accepts connectors, facing it. */
public class DeviceConnectorBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing");
    public static final Property<Boolean> POLARIZED = new Property<>("polarized");

    public DeviceConnectorBlock() {
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.DOWN).setValue(POLARIZED, false));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DeviceConnectorBlockEntity(pos, state);
    }

    /**
     * Places a connector against the given side of the block at {@code pos}, facing that block and polarized
     * as it says; false, and nothing placed, when that block does not accept it.
     */
    public boolean place(Level level, BlockPos pos, Direction side) {
        BlockState target = level.getBlockState(pos);
        if (!(target.getBlock() instanceof IAcceptConnector acceptor) || !acceptor.canConnect(level, pos, target, side))
            return false;
        level.setBlockAndUpdate(pos.relative(side), defaultBlockState()
                .setValue(FACING, side.getOpposite()).setValue(POLARIZED, acceptor.isPolarized()));
        return true;
    }
}
