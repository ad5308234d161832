package org.patryk3211.powergrid.electricity.sim;

import org.patryk3211.powergrid.electricity.sim.node.FloatingNode;

/** Stand-in for Powergrid's ElectricWire: a resistance between two nodes. */
public class ElectricWire {
    private final float resistance;
    private final FloatingNode node1;
    private final FloatingNode node2;

    public ElectricWire(float resistance, FloatingNode node1, FloatingNode node2) {
        this.resistance = resistance;
        this.node1 = node1;
        this.node2 = node2;
        node1.wires.add(this);
        node2.wires.add(this);
    }

    public float getResistance() {
        return resistance;
    }

    public boolean joins(FloatingNode a, FloatingNode b) {
        return node1 == a && node2 == b || node1 == b && node2 == a;
    }
}
