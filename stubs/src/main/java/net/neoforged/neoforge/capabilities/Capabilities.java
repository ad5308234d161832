/*
 * Both classes only hold static fields and cannot be constructed.
 */
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** Stand-in for NeoForge's Capabilities: the block energy capability. */
public final class Capabilities {
    private Capabilities() {}

    public static final class EnergyStorage {
        public static final BlockCapability<IEnergyStorage, Direction> BLOCK = new BlockCapability<>();

        private EnergyStorage() {}
    }
}
