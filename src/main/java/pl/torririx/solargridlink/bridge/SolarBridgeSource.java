package pl.torririx.solargridlink.bridge;

import org.patryk3211.powergrid.electricity.sim.node.VoltageSourceCoupling;

/**
 * Access to the bridge's voltage source on a Device Connector.
 */
public interface SolarBridgeSource {
    /** The bridge source, or {@code null} if there is none. */
    VoltageSourceCoupling getBridgeSource();
}
