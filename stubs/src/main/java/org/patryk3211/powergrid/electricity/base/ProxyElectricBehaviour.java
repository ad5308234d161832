/*
 * initialize fills the Runnable list through constructBehaviours, and tick runs the list in order.
 * The position supplier and the notify flag are ignored.
 */
package org.patryk3211.powergrid.electricity.base;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Stand-in for Powergrid's ProxyElectricBehaviour: constructs its sub-behaviours when it starts and ticks them. */
public abstract class ProxyElectricBehaviour {
    protected final SmartBlockEntity blockEntity;
    protected final List<Runnable> behaviours = new ArrayList<>();

    protected <T extends SmartBlockEntity & IElectricEntity> ProxyElectricBehaviour(T be, Supplier<BlockPos> behaviourPosition) {
        this.blockEntity = be;
    }

    public void initialize() {
        constructBehaviours();
    }

    protected abstract void constructBehaviours();

    public void tick() {
        behaviours.forEach(Runnable::run);
    }

    public Level getWorld() {
        return blockEntity.getLevel();
    }

    public void rebuildCircuit(boolean notify) {
        ((ElectricBlockEntity) blockEntity).rebuildCircuit();
    }
}
