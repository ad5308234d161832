package org.patryk3211.powergrid.electricity.sim.node;

import java.util.ArrayList;
import java.util.List;

import org.patryk3211.powergrid.electricity.sim.ElectricWire;

/** Stand-in for a Powergrid circuit node: the wires that end on it. */
public class FloatingNode {
    public final List<ElectricWire> wires = new ArrayList<>();
}
