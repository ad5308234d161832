package com.hachirouwu.createsolar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Stand-in for Create: Solar's panel: every {@code UPDATE_INTERVAL} ticks it works out its output from
 * the day time and the rain (none at night) and adds it to its FE buffer.
 */
public class SolarPanelBlockEntity extends BlockEntity {
    /** Output per update at noon under a clear sky; rain halves it. */
    public static final int PEAK_OUTPUT = 200;

    private final EnergyStorage buffer = new EnergyStorage(100_000);
    private int currentOutput;

    public SolarPanelBlockEntity(BlockPos pos, BlockState state) {
        super(CreateSolar.SOLAR_PANEL, pos, state);
    }

    @Override
    public void tick() {
        if (level.getGameTime() % CreateSolarConfig.UPDATE_INTERVAL.get() != 0) return;
        double sun = Math.sin(Math.PI * (level.getDayTime() % 24000) / 12000);
        currentOutput = sun > 0 ? (int) Math.round(PEAK_OUTPUT * sun * (level.isRaining() ? 0.5 : 1)) : 0;
        buffer.receiveEnergy(currentOutput, false);
    }

    /** The output of the last update. */
    public int getCurrentOutput() {
        return currentOutput;
    }

    public IEnergyStorage getEnergyStorage() {
        return buffer;
    }
}
