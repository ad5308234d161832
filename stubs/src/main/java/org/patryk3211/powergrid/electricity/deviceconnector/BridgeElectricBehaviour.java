package org.patryk3211.powergrid.electricity.deviceconnector;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;

import org.patryk3211.powergrid.electricity.base.IElectricEntity;
import org.patryk3211.powergrid.electricity.base.ProxyElectricBehaviour;

/** Stand-in for Powergrid's bridge behaviour of a Device Connector; its default FE bridging is not rebuilt. */
public class BridgeElectricBehaviour extends ProxyElectricBehaviour {
    public <T extends SmartBlockEntity & IElectricEntity> BridgeElectricBehaviour(T be, Supplier<BlockPos> behaviourPosition) {
        super(be, behaviourPosition);
    }

    @Override
    protected void constructBehaviours() {
        behaviours.add(() -> {});
    }

    @Override
    public void tick() {
        super.tick();
    }
}
