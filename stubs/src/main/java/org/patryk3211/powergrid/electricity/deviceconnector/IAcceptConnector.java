package org.patryk3211.powergrid.electricity.deviceconnector;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Powergrid's IAcceptConnector: a block that a Device Connector can be placed against. */
public interface IAcceptConnector {
    boolean canConnect(LevelReader world, BlockPos pos, BlockState state, Direction side);

    boolean isPolarized();
}
