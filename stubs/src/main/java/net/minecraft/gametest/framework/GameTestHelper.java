/*
 * Each test gets a fresh empty level, with its origin at a fixed position.
 */
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's GameTestHelper: one test in its own level, positions relative to the test's origin. */
public class GameTestHelper {
    private static final BlockPos ORIGIN = new BlockPos(8, 64, 8);

    private final Level level = new Level(false);
    private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
    private boolean succeeded;

    public Level getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return ORIGIN.offset(relative);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlockAndUpdate(absolutePos(pos), state);
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(absolutePos(pos));
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(absolutePos(pos));
    }

    public void runAfterDelay(long delay, Runnable task) {
        tasks.add(Map.entry(level.getGameTime() + delay, task));
    }

    public void succeed() {
        succeeded = true;
    }

    /**
     * Throws IllegalStateException, where Minecraft throws GameTestAssertException.
     */
    public void fail(String message) {
        throw new IllegalStateException(message);
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) fail(message);
    }

    /** Ticks the level and runs the tasks that are due, until the test succeeds or times out; a throw fails it. */
    boolean run(int timeoutTicks) {
        while (!succeeded && level.getGameTime() < timeoutTicks) {
            level.tick();
            for (Map.Entry<Long, Runnable> task : List.copyOf(tasks)) {
                if (task.getKey() == level.getGameTime() && !succeeded) task.getValue().run();
            }
        }
        return succeeded;
    }
}
