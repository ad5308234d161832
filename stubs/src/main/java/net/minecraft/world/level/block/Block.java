package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's Block: a default state and, for entity blocks, a block entity. */
public class Block {
    private BlockState defaultState = new BlockState(this, Map.of());

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }
}
