package pl.torririx.solargridlink.bridge;

import com.hachirouwu.createsolar.CreateSolarConfig;
import com.hachirouwu.createsolar.SolarPanelBlockEntity;
import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.patryk3211.powergrid.electricity.deviceconnector.DeviceConnectorBlock;
import org.patryk3211.powergrid.electricity.deviceconnector.DeviceConnectorBlockEntity;
import org.patryk3211.powergrid.electricity.febridge.IFEBridgeHandler;
import org.patryk3211.powergrid.electricity.sim.node.VoltageSourceCoupling;
import org.slf4j.Logger;

import pl.torririx.solargridlink.SolarGridConfig;

/**
 * Runtime glue for the solar bridge. Two jobs:
 *
 * <ol>
 *   <li>{@link #computeArray} - flood-fills from one panel, sums the current output of
 *       every connected panel and counts the connectors facing the array.</li>
 *   <li>{@link #step} - drains the panel's energy buffer by the power delivered through
 *       the {@link org.patryk3211.powergrid.electricity.sim.node.VoltageSourceCoupling}
 *       and sets the source voltage from the charge level.</li>
 * </ol>
 */
public final class SolarBridge {
    /** High but finite resistance for a disabled source. */
    public static final float MAX_RESISTANCE = 1.0e4f;

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * This flag latches after one warning and is reset whenever a scan finishes within the limit,
     * so a later overflow warns again.
     */
    private static final AtomicBoolean SCAN_LIMIT_WARNED = new AtomicBoolean(false);

    private SolarBridge() {}

    /** A computed snapshot plus the game tick it was taken on. */
    private record ArrayCacheEntry(PanelArraySnapshot snapshot, long gameTime) {}

    /** Soft size cap; if a level reaches it, that level's map is cleared. */
    private static final int ARRAY_CACHE_MAX_ENTRIES = 256;

    /**
     * Guarded by its own monitor. Snapshots are kept per level and origin panel; levels are held
     * weakly, so a level that is gone takes its entries with it.
     */
    private static final Map<Level, Map<BlockPos, ArrayCacheEntry>> ARRAY_CACHE = new WeakHashMap<>();

    /** Cached once; avoids allocating a new array on every flood-fill step. */
    private static final Direction[] ALL_SIDES = Direction.values();

    public record PanelArraySnapshot(int panelCount, long totalOutput, int connectorCount) {}

    /**
     * Computes the aggregate snapshot of the connected panel array: number of panels,
     * summed current output and number of connectors facing the array.
     * Results are cached per origin for one {@code UPDATE_INTERVAL} window of game time.
     */
    public static PanelArraySnapshot computeArray(SolarPanelBlockEntity origin) {
        var level = origin.getLevel();
        // With no level the snapshot is empty and nothing is cached.
        if (level == null) return new PanelArraySnapshot(0, 0, 0);

        // Snapshots are reused within the same UPDATE_INTERVAL bucket of game time.
        long interval = Math.max(1, CreateSolarConfig.UPDATE_INTERVAL.get());
        long now = level.getGameTime();
        // Example: interval 20 and now 45 give bucket 2; an entry taken at tick 41 is reused, one
        // taken at tick 39 is not.
        long bucket = now / interval;
        var key = origin.getBlockPos();

        // Lookup and store are separate locked blocks, so two callers in the same bucket may both
        // scan; the later put wins.
        synchronized (ARRAY_CACHE) {
            ArrayCacheEntry entry = ARRAY_CACHE.getOrDefault(level, Map.of()).get(key);
            if (entry != null && entry.gameTime() / interval == bucket) {
                return entry.snapshot();
            }
        }

        int maxPanels = SolarGridConfig.MAX_SCAN_PANELS.getAsInt();
        long total = 0;

        var queue = new ArrayDeque<SolarPanelBlockEntity>();
        var visited = new HashSet<BlockPos>();
        var connectors = new HashSet<BlockPos>();

        queue.add(origin);
        // A panel is marked visited when it is enqueued, so each panel is queued at most once.
        visited.add(origin.getBlockPos());
        int count = 0;

        // The limit caps the panels that are summed, not the panels that are queued, so neighbours
        // of the last panel may still be waiting.
        while (!queue.isEmpty() && count < maxPanels) {
            var solar = queue.poll();
            count += 1;
            total += solar.getCurrentOutput();

            for (var direction : ALL_SIDES) {
                var neighborPos = solar.getBlockPos().relative(direction);
                var blockEntity = level.getBlockEntity(neighborPos);

                if (blockEntity instanceof SolarPanelBlockEntity neighbor) {
                    if (visited.add(neighborPos)) queue.add(neighbor);
                } else if (blockEntity instanceof DeviceConnectorBlockEntity) {
                    // Only connectors facing this panel count.
                    var state = blockEntity.getBlockState();
                    // A connector is counted only from the panel it faces: one facing DOWN above a
                    // panel is reached via UP. The set removes duplicates.
                    if (state.getBlock() instanceof DeviceConnectorBlock
                            && state.getValue(DeviceConnectorBlock.FACING) == direction.getOpposite())
                        connectors.add(neighborPos);
                }
            }
        }

        // If the queue still holds something, the safety limit cut the scan off - the
        // snapshot is truncated, warn once.
        var result = new PanelArraySnapshot(count, total, connectors.size());
        if (!queue.isEmpty()) warnScanLimit(maxPanels);
        else SCAN_LIMIT_WARNED.set(false);

        synchronized (ARRAY_CACHE) {
            // Soft cap; entries are re-created on the next query.
            var entries = ARRAY_CACHE.computeIfAbsent(level, l -> new HashMap<>());
            if (entries.size() >= ARRAY_CACHE_MAX_ENTRIES) entries.clear();
            // This stores the tick of this scan, so the entry stays valid for the rest of the
            // current bucket.
            entries.put(key, new ArrayCacheEntry(result, now));
        }
        return result;
    }

    private static void warnScanLimit(int maxPanels) {
        if (SCAN_LIMIT_WARNED.compareAndSet(false, true)) {
            LOGGER.warn("Solar panel array scan reached the safety limit of {} panels; "
                    + "the array may be larger. Raise maxScanPanels in the config if needed.", maxPanels);
        }
    }

    /**
     * One simulation step of the panel-as-bridge.
     *
     * @param store               energy buffer of the panel
     * @param source              the bridge's voltage source
     * @param productionFePerTick current production (FE/t), added to the drain cap
     */
    public static void step(IEnergyStorage store, VoltageSourceCoupling source, double productionFePerTick) {
        // Nothing can be drawn from the buffer: disable the source.
        if (!store.canExtract()) {
            // The early exits disable the source and leave the buffer untouched.
            source.setVoltage(0.0);
            source.setResistance(MAX_RESISTANCE);
            return;
        }

        // A zero capacity would make the charge level below divide by zero.
        int max = store.getMaxEnergyStored();
        if (max <= 0) {
            source.setVoltage(0.0);
            source.setResistance(MAX_RESISTANCE);
            return;
        }

        int stored = store.getEnergyStored();

        // Reserve rate: a full buffer drained at this rate lasts BUFFER_BACKUP_SECONDS.
        double backupFePerTick = stored / (20.0 * SolarGridConfig.BUFFER_BACKUP_SECONDS.getAsDouble());

        // Drain available = current production + reserve.
        double drainCap = Math.max(0, productionFePerTick) + backupFePerTick;

        // Take the delivered power P = -I * V from the buffer, rounded up and limited to the drain cap.
        double power = -source.getCurrent() * source.getVoltage();
        if (power > 0) {
            // Double-to-int narrowing saturates, so a huge power caps at Integer.MAX_VALUE rather
            // than wrapping.
            int wanted = (int) Math.ceil(power * IFEBridgeHandler.wattToFE());
            int allowed = (int) Math.ceil(drainCap);
            if (wanted > 0 && allowed > 0) store.extractEnergy(Math.min(wanted, allowed), false);
        }

        // The store is re-read after extraction, so the voltage reflects the remaining charge.
        stored = store.getEnergyStored();
        if (stored <= 0) {
            // Drained: the source voltage collapses.
            source.setVoltage(0.0);
            source.setResistance(MAX_RESISTANCE);
            return;
        }

        // The charge level sets the nominal voltage.
        float charge = Math.min(1.0f, (float) stored / max);
        double nominal = SolarGridConfig.BASE_VOLTAGE.getAsDouble()
                + SolarGridConfig.VOLTAGE_PER_CHARGE.getAsDouble() * charge;

        // If the load draws more current than the drain cap allows, lower the voltage proportionally.
        double discharging = -source.getCurrent();
        // This is the current that would draw exactly drainCap at the nominal voltage.
        double currentCap = drainCap / (nominal * IFEBridgeHandler.wattToFE());
        double volts = nominal;
        if (discharging > currentCap && currentCap > 0)
            volts = nominal * currentCap / discharging;

        source.setVoltage(volts);
        source.setResistance((float) SolarGridConfig.SOURCE_RESISTANCE.getAsDouble());
    }
}
