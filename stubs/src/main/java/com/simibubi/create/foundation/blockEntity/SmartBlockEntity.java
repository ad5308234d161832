/*
 * Initializes on the first tick, without Create's behaviours or lazy ticks.
 */
package com.simibubi.create.foundation.blockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Create's SmartBlockEntity: initialized on its first tick. */
public abstract class SmartBlockEntity extends BlockEntity {
    private boolean initialized;

    protected SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void initialize() {}

    @Override
    public void tick() {
        if (!initialized) {
            initialized = true;
            initialize();
        }
    }
}
