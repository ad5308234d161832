package org.patryk3211.powergrid.electricity.sim.node;

import org.patryk3211.powergrid.electricity.sim.ElectricWire;

/** Stand-in for Powergrid's voltage source: a voltage behind an internal resistance between two nodes. */
public class VoltageSourceCoupling {
    private final FloatingNode positive;
    private final FloatingNode negative;
    private float resistance;
    private double voltage;

    public VoltageSourceCoupling(FloatingNode positive, FloatingNode negative, float resistance) {
        this.positive = positive;
        this.negative = negative;
        this.resistance = resistance;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public float getResistance() {
        return resistance;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    /** Ohm's law over the wires between the two nodes in parallel; negative while the source delivers. */
    public double getCurrent() {
        double conductance = 0;
        for (ElectricWire wire : positive.wires) {
            if (wire.joins(positive, negative)) conductance += 1 / wire.getResistance();
        }
        return conductance == 0 ? 0 : -voltage / (resistance + 1 / conductance);
    }
}
