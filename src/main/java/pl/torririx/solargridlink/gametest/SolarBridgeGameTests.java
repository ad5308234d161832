/*
 * Game tests that build panels and Device Connectors in an empty template, usually at noon under a
 * clear sky, then check the world after scheduled delays. Some tests drive the bridge through the
 * world's own ticking and read the connector's source and the panel's energy capability. Others
 * call SolarBridge.computeArray or SolarBridge.step directly. Several tests change config values
 * mid-run and put them back, and the cache tests depend on the chosen delays falling into
 * different windows of game time.
 */
package pl.torririx.solargridlink.gametest;

import com.hachirouwu.createsolar.SolarPanelBlockEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;

import org.patryk3211.powergrid.electricity.deviceconnector.DeviceConnectorBlock;
import org.patryk3211.powergrid.electricity.deviceconnector.DeviceConnectorBlockEntity;

import pl.torririx.solargridlink.SolarGridConfig;
import pl.torririx.solargridlink.SolarGridLink;
import pl.torririx.solargridlink.bridge.SolarBridge;
import pl.torririx.solargridlink.bridge.SolarBridgeSource;

/**
 * End-to-end tests for the solar bridge:
 *
 * <ol>
 *   <li><b>Block safety</b> - the Device Connector and the panel under it both survive.</li>
 *   <li><b>The bridge itself</b> - the panel buffer charges and the bridge source on the
 *       connector holds its voltage.</li>
 *   <li><b>Array aggregation</b> - {@code SolarBridge.computeArray} sums the output of every
 *       connected panel and counts every connector facing the array.</li>
 * </ol>
 */
@GameTestHolder(SolarGridLink.MODID)
public class SolarBridgeGameTests {

    /**
     * The connector sits directly above the panel, so a connector facing DOWN matches
     * computeArray's check FACING == direction.getOpposite() when the scan looks UP from the
     * panel.
     */
    private static final BlockPos PANEL = new BlockPos(0, 0, 0);
    private static final BlockPos CONNECTOR = new BlockPos(0, 1, 0);

    /**
     * The blocks are looked up by registry id once, at class load, so both mods must be present.
     * The later != comparisons work because each registered block is a single instance.
     */
    private static final Block PANEL_BLOCK = BuiltInRegistries.BLOCK
            .get(ResourceLocation.parse("createsolar:solar_panel"));
    private static final Block CONNECTOR_BLOCK = BuiltInRegistries.BLOCK
            .get(ResourceLocation.parse("powergrid:device_connector"));

    /**
     * Noon and clear weather let the panel produce, and the connector placed above it faces down
     * onto it.
     */
    private static void setup(GameTestHelper helper) {
        helper.getLevel().setDayTime(6000L); // noon
        helper.getLevel().setWeatherParameters(0, 0, false, false);
        helper.setBlock(PANEL, PANEL_BLOCK.defaultBlockState());
        helper.setBlock(CONNECTOR, connectorFacingDown());
    }

    /**
     * The timeout leaves 100 ticks of margin after the 600-tick check.
     */
    @GameTest(template = "empty", timeoutTicks = 700)
    public static void connectorSurvivesOnPanel(GameTestHelper helper) {
        setup(helper);
        // Let the panel and the bridge tick for a while.
        helper.runAfterDelay(600, () -> {
            // The connector is checked first, so if both blocks are gone, the failure names the
            // connector.
            if (helper.getBlockState(CONNECTOR).getBlock() != CONNECTOR_BLOCK)
                helper.fail("Device Connector block was destroyed!");
            else if (helper.getBlockState(PANEL).getBlock() != PANEL_BLOCK)
                helper.fail("Solar panel block was destroyed!");
            else helper.succeed();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 900)
    public static void bridgeActivatesAndKeepsVoltage(GameTestHelper helper) {
        setup(helper);
        helper.runAfterDelay(800, () -> {
            if (helper.getBlockState(CONNECTOR).getBlock() != CONNECTOR_BLOCK) {
                helper.fail("Device Connector block was destroyed!");
                return;
            }
            // The panel's buffer is read through the block energy capability on its DOWN side.
            // More than 500 FE after 800 ticks shows that it charged.
            var energy = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK,
                    helper.absolutePos(PANEL), Direction.DOWN);
            helper.assertTrue(energy != null && energy.getEnergyStored() > 500,
                    "Panel buffer did not charge: " + (energy == null ? "no capability" : energy.getEnergyStored()));

            // The cast to SolarBridgeSource throws unless the runtime connector entity implements
            // that interface.
            var be = (DeviceConnectorBlockEntity) helper.getBlockEntity(CONNECTOR);
            var source = ((SolarBridgeSource) be).getBridgeSource();
            helper.assertTrue(source != null, "Solar bridge source missing on connector");
            double volts = source.getVoltage();
            // 5 V is far below the default nominal range of 11.5 to 12.7 V, so this catches a
            // collapse rather than a normal sag.
            helper.assertTrue(volts > 5.0, "Bridge voltage collapsed: " + volts);
            helper.succeed();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 500)
    public static void panelArrayAggregatesOutput(GameTestHelper helper) {
        helper.getLevel().setDayTime(6000L); // noon under a clear sky
        helper.getLevel().setWeatherParameters(0, 0, false, false);

        // The center panel is the scan origin; the flood fill reaches all nine panels through
        // horizontal neighbours.
        BlockPos center = new BlockPos(1, 0, 1);
        // 3x3 array with a downward-facing connector above the center panel.
        for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++)
            helper.setBlock(new BlockPos(x, 0, z), PANEL_BLOCK.defaultBlockState());
        helper.setBlock(new BlockPos(1, 1, 1), connectorFacingDown());

        // 100 ticks give the panels time to report a nonzero output.
        helper.runAfterDelay(100, () -> {
            if (helper.getBlockState(new BlockPos(1, 1, 1)).getBlock() != CONNECTOR_BLOCK) {
                helper.fail("Device Connector block was destroyed!");
                return;
            }
            var centerPanel = (SolarPanelBlockEntity) helper.getBlockEntity(center);
            // The expected total is 9 * perBlock, which assumes every panel in the array produces
            // the same amount under identical light.
            int perBlock = centerPanel.getCurrentOutput();
            var snap = SolarBridge.computeArray(centerPanel);
            helper.assertTrue(perBlock > 0, "Panel is not producing: " + perBlock);
            helper.assertTrue(snap.panelCount() == 9,
                    "Bridge sees the wrong number of panels: " + snap.panelCount() + " expected 9");
            helper.assertTrue(snap.totalOutput() == 9L * perBlock,
                    "Bridge aggregates only part of the array: sum=" + snap.totalOutput()
                            + " expected=" + (9L * perBlock));
            // Only the connector above the center faces a panel, so the set holds one position.
            helper.assertTrue(snap.connectorCount() == 1,
                    "Bridge should see exactly 1 connector, got " + snap.connectorCount());
            helper.succeed();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 500)
    public static void arrayCountsAllConnectors(GameTestHelper helper) {
        helper.getLevel().setDayTime(6000L); // noon under a clear sky
        helper.getLevel().setWeatherParameters(0, 0, false, false);

        // 3x3 array with downward-facing connectors above two corners: both must be counted.
        for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++)
            helper.setBlock(new BlockPos(x, 0, z), PANEL_BLOCK.defaultBlockState());
        // Each corner connector sits above a different panel and faces down onto it.
        helper.setBlock(new BlockPos(0, 1, 0), connectorFacingDown());
        helper.setBlock(new BlockPos(2, 1, 2), connectorFacingDown());

        helper.runAfterDelay(100, () -> {
            if (helper.getBlockState(new BlockPos(0, 1, 0)).getBlock() != CONNECTOR_BLOCK
                    || helper.getBlockState(new BlockPos(2, 1, 2)).getBlock() != CONNECTOR_BLOCK) {
                helper.fail("Device Connector block was destroyed!");
                return;
            }
            // The center panel touches neither connector, so counting both proves connectors are
            // gathered across the whole flood fill, not only around the origin.
            var centerPanel = (SolarPanelBlockEntity) helper.getBlockEntity(new BlockPos(1, 0, 1));
            var snap = SolarBridge.computeArray(centerPanel);
            helper.assertTrue(snap.panelCount() == 9,
                    "Bridge sees the wrong number of panels: " + snap.panelCount() + " expected 9");
            helper.assertTrue(snap.connectorCount() == 2,
                    "Bridge should see 2 connectors, got " + snap.connectorCount());
            helper.succeed();
        });
    }

    /** A connector facing DOWN onto the panel below it, polarized. */
    private static BlockState connectorFacingDown() {
        // Every test uses this state so that its connectors pass computeArray's facing check.
        return CONNECTOR_BLOCK.defaultBlockState()
                .setValue(DeviceConnectorBlock.FACING, Direction.DOWN)
                .setValue(DeviceConnectorBlock.POLARIZED, true);
    }

    @GameTest(template = "empty")
    public static void connectorPlacementFacesPanel(GameTestHelper helper) {
        // The cast gives access to DeviceConnectorBlock.place, which is called with the panel's
        // absolute position and a side.
        var connector = (DeviceConnectorBlock) CONNECTOR_BLOCK;
        helper.setBlock(PANEL, PANEL_BLOCK.defaultBlockState());
        // One top face and one side face are tried; each placed connector must face back toward
        // the panel, opposite the side it was placed on, and be polarized.
        for (Direction side : new Direction[] {Direction.UP, Direction.NORTH}) {
            helper.assertTrue(connector.place(helper.getLevel(), helper.absolutePos(PANEL), side),
                    "Panel refused a connector on its " + side + " side");
            BlockState placed = helper.getBlockState(PANEL.relative(side));
            helper.assertTrue(placed.getValue(DeviceConnectorBlock.FACING) == side.getOpposite()
                    && placed.getValue(DeviceConnectorBlock.POLARIZED), "Connector on the " + side + " side does not face the panel, polarized");
        }
        BlockPos plain = new BlockPos(4, 0, 0);
        helper.setBlock(plain, new Block().defaultBlockState());
        // place must return false and leave no block entity above the plain block.
        helper.assertTrue(!connector.place(helper.getLevel(), helper.absolutePos(plain), Direction.UP)
                && helper.getBlockEntity(plain.relative(Direction.UP)) == null, "A block that accepts no connector took one");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void bridgeFollowsPanelPlacementAndRemoval(GameTestHelper helper) {
        helper.getLevel().setDayTime(6000L);
        // The connector is placed before any panel exists below it.
        helper.setBlock(CONNECTOR, connectorFacingDown());
        // The block entity is captured once, so every later callback checks the same connector
        // instance.
        var connector = (SolarBridgeSource) helper.getBlockEntity(CONNECTOR);
        // At tick 5 there is no panel, so a null source is expected; the panel is then placed
        // beneath the connector.
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(connector.getBridgeSource() == null, "Connector facing no panel has a bridge source");
            helper.setBlock(PANEL, PANEL_BLOCK.defaultBlockState());
        });
        // From tick 40 the array's snapshot holds the panel's first output.
        helper.runAfterDelay(45, () -> {
            var source = connector.getBridgeSource();
            helper.assertTrue(source != null && source.getVoltage() > 5.0, "Connector placed before its panel did not become a bridge");
            // After removal, the source should be zeroed to 0 V at MAX_RESISTANCE, the same state
            // that step sets when it cannot draw from a buffer.
            helper.getLevel().removeBlock(helper.absolutePos(PANEL), false);
        });
        helper.runAfterDelay(70, () -> {
            var source = connector.getBridgeSource();
            helper.assertTrue(source.getVoltage() == 0 && source.getResistance() == SolarBridge.MAX_RESISTANCE,
                    "Source not zeroed after its panel was removed: " + source.getVoltage() + " V");
            helper.succeed();
        });
    }

    /**
     * This repeats step's charge-to-voltage formula, including the float division and the clamp at
     * 1, so the tests can compare against it within 1e-9.
     */
    private static double nominal(IEnergyStorage buffer) {
        return SolarGridConfig.BASE_VOLTAGE.getAsDouble() + SolarGridConfig.VOLTAGE_PER_CHARGE.getAsDouble()
                * Math.min(1.0f, (float) buffer.getEnergyStored() / buffer.getMaxEnergyStored());
    }

    @GameTest(template = "empty", timeoutTicks = 320)
    public static void bridgeVoltageFollowsChargeLoadAndConfig(GameTestHelper helper) {
        setup(helper);
        // The buffer is fetched once at tick 0, and the same capability object is read in every
        // later callback.
        var buffer = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK, helper.absolutePos(PANEL), Direction.DOWN);
        var connector = (SolarBridgeSource) helper.getBlockEntity(CONNECTOR);
        // The original base voltage is kept so it can be restored after the temporary change.
        double base = SolarGridConfig.BASE_VOLTAGE.get();
        // A one-element array lets a lambda store the dusk reading for a later lambda to compare
        // against.
        int[] storedAtDusk = new int[1];
        // At noon the voltage must equal the nominal value exactly, which means no load limiting
        // has taken place.
        helper.runAfterDelay(30, () -> {
            double volts = connector.getBridgeSource().getVoltage();
            helper.assertTrue(Math.abs(volts - nominal(buffer)) < 1e-9, "Noon voltage " + volts + " is not " + nominal(buffer));
            // Checking again one tick later proves that step reads baseVoltage afresh each tick.
            SolarGridConfig.BASE_VOLTAGE.set(base + 8.5);
        });
        helper.runAfterDelay(31, () -> {
            double volts = connector.getBridgeSource().getVoltage();
            double expected = nominal(buffer);
            // The base is restored before the assertion, so a failure cannot leave the changed
            // value in place.
            SolarGridConfig.BASE_VOLTAGE.set(base);
            helper.assertTrue(Math.abs(volts - expected) < 1e-9, "Voltage " + volts + " did not follow a changed baseVoltage: " + expected);
            // EnergyStorage(capacity 1000, maxReceive 1000, maxExtract 0, energy 500): a
            // maxExtract of 0 makes canExtract false, so step takes its first early return. The
            // production value of 10 never comes into play, and the 500 FE must stay untouched.
            var locked = new EnergyStorage(1000, 1000, 0, 500);
            SolarBridge.step(locked, connector.getBridgeSource(), 10);
            helper.assertTrue(connector.getBridgeSource().getVoltage() == 0 && locked.getEnergyStored() == 500,
                    "A buffer that can't be extracted did not disable the source, or was drained");
            storedAtDusk[0] = buffer.getEnergyStored();
            // At midnight production stops, so the drain cap falls to the reserve rate alone.
            helper.getLevel().setDayTime(18000L); // midnight
        });
        // A voltage below nominal shows the current limit at work, and a falling buffer shows that
        // night drain is taking place.
        helper.runAfterDelay(40, () -> {
            double volts = connector.getBridgeSource().getVoltage();
            helper.assertTrue(volts < nominal(buffer) && buffer.getEnergyStored() < storedAtDusk[0],
                    "Night load not limited: " + volts + " V, buffer " + buffer.getEnergyStored());
        });
        // By tick 300 the buffer must be empty and the source collapsed to 0 V at MAX_RESISTANCE.
        helper.runAfterDelay(300, () -> {
            var source = connector.getBridgeSource();
            helper.assertTrue(buffer.getEnergyStored() == 0 && source.getVoltage() == 0
                    && source.getResistance() == SolarBridge.MAX_RESISTANCE, "Empty buffer did not collapse the source");
            helper.succeed();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void arrayScanStopsAtLimitAndCachesPerInterval(GameTestHelper helper) {
        // 11 by 10 gives 110 panels, more than the limit of 100 set below.
        for (int x = 0; x < 11; x++) for (int z = 0; z < 10; z++)
            helper.setBlock(new BlockPos(x, 0, z), PANEL_BLOCK.defaultBlockState());
        var origin = (SolarPanelBlockEntity) helper.getBlockEntity(PANEL);
        int maxScanPanels = SolarGridConfig.MAX_SCAN_PANELS.get();
        // This test relies on ticks 41 and 60 falling into different UPDATE_INTERVAL windows.
        helper.runAfterDelay(41, () -> {
            // 100 is the lowest value defineInRange allows for maxScanPanels.
            SolarGridConfig.MAX_SCAN_PANELS.set(100);
            int limited = SolarBridge.computeArray(origin).panelCount();
            // The limit is restored before the second call, so a fresh scan would find 110.
            // Getting 100 proves the cached snapshot was reused.
            SolarGridConfig.MAX_SCAN_PANELS.set(maxScanPanels);
            helper.assertTrue(limited == 100, "Scan did not stop at maxScanPanels: " + limited);
            helper.assertTrue(SolarBridge.computeArray(origin).panelCount() == 100, "Snapshot not reused within its interval");
        });
        helper.runAfterDelay(60, () -> {
            // In the new window the cache entry no longer matches the bucket, so the full 110
            // panels are scanned.
            int count = SolarBridge.computeArray(origin).panelCount();
            helper.assertTrue(count == 110, "Snapshot not taken anew in the next interval: " + count);
            var left = new WeakReference<>(new Level(false));
            left.get().setBlockAndUpdate(PANEL, PANEL_BLOCK.defaultBlockState());
            SolarBridge.computeArray((SolarPanelBlockEntity) left.get().getBlockEntity(PANEL));
            System.gc();
            helper.assertTrue(left.get() == null, "The snapshot cache keeps a level that is gone");
            helper.succeed();
        });
    }

    /**
     * The helper asserts that addToGoggleTooltip returns the expected flag and returns the tooltip
     * lines as strings with surrounding whitespace stripped.
     */
    private static List<String> tooltip(GameTestHelper helper, BlockPos pos, boolean added) {
        List<Component> lines = new ArrayList<>();
        helper.assertTrue(((DeviceConnectorBlockEntity) helper.getBlockEntity(pos)).addToGoggleTooltip(lines, false) == added,
                "Goggle tooltip at " + pos + " should " + (added ? "" : "not ") + "be the bridge's");
        return lines.stream().map(line -> line.getString().strip()).toList();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void goggleTooltipShowsArrayShareAndBuffer(GameTestHelper helper) {
        // A second panel beside PANEL, placed before setup, makes an array of two panels under one
        // connector.
        helper.setBlock(new BlockPos(1, 0, 0), PANEL_BLOCK.defaultBlockState());
        setup(helper);
        // This connector is far from any panel and acts as the no-bridge case.
        helper.setBlock(new BlockPos(5, 1, 5), connectorFacingDown());
        helper.runAfterDelay(30, () -> {
            var buffer = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK, helper.absolutePos(PANEL), Direction.DOWN);
            // Emptying the buffer and then adding 50,000 FE fixes the charge to a known level
            // before the tooltip is read.
            buffer.extractEnergy(buffer.getEnergyStored(), false);
            buffer.receiveEnergy(50_000, false);
            var lines = tooltip(helper, CONNECTOR, true);
            helper.assertTrue(lines.get(0).equals(Component.translatable("solargridlink.tooltip.title").getString())
                    && lines.get(2).startsWith("☀ 2 p  ·  ⚡ 0.40 kFE/s") && lines.get(4).equals(String.format(Locale.ROOT, "⚡ 50%%  ·  %.1f V", nominal(buffer))),
                    "Wrong bridge tooltip: " + lines);
            // A connector over no panel must return false and add no lines.
            helper.assertTrue(tooltip(helper, new BlockPos(5, 1, 5), false).isEmpty(), "Connector without a panel lost its tooltip");
            // A second connector over the neighbouring panel joins the same array, so the next
            // snapshot counts two connectors.
            helper.setBlock(new BlockPos(1, 1, 0), connectorFacingDown());
        });
        // At tick 41 a fresh snapshot is expected, and the first connector's share line should
        // drop to half.
        helper.runAfterDelay(41, () -> {
            var lines = tooltip(helper, CONNECTOR, true);
            helper.assertTrue(lines.contains("⚡ 0.20 kFE/s  ·  10.00 W"), "No half share with two connectors: " + lines);
            helper.succeed();
        });
    }
}
