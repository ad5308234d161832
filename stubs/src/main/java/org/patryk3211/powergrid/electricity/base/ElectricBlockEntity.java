/*
 * initialize() rebuilds the circuit, and each rebuild hands a fresh CircuitBuilder to the
 * subclass's buildCircuit.
 */
package org.patryk3211.powergrid.electricity.base;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Powergrid's ElectricBlockEntity: builds its circuit when it starts and again on request. */
public abstract class ElectricBlockEntity extends SmartBlockEntity implements IElectricEntity {
    protected ElectricBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void initialize() {
        rebuildCircuit();
    }

    public void rebuildCircuit() {
        buildCircuit(new CircuitBuilder());
    }
}
