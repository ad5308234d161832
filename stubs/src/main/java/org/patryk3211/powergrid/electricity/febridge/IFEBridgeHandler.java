package org.patryk3211.powergrid.electricity.febridge;

/** Stand-in for Powergrid's FE bridge: the conversion between watts and FE. */
public interface IFEBridgeHandler {
    /** FE per tick that one watt carries: 1 W is 1 FE/t. */
    static double wattToFE() {
        return 1.0;
    }
}
