package net.neoforged.neoforge.energy;

/** Stand-in for NeoForge's IEnergyStorage: an FE buffer. */
public interface IEnergyStorage {
    int receiveEnergy(int toReceive, boolean simulate);

    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();
}
