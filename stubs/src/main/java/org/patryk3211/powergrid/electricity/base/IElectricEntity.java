package org.patryk3211.powergrid.electricity.base;

import java.util.ArrayList;
import java.util.List;

import org.patryk3211.powergrid.electricity.sim.ElectricWire;
import org.patryk3211.powergrid.electricity.sim.node.FloatingNode;

/** Stand-in for Powergrid's IElectricEntity: a block entity that builds its part of a circuit. */
public interface IElectricEntity {
    void buildCircuit(CircuitBuilder builder);

    /** Builds one block entity's circuit: its terminal nodes, the wires between nodes and internal elements. */
    final class CircuitBuilder {
        private final List<FloatingNode> terminals = new ArrayList<>();

        public void setTerminalCount(int count) {
            terminals.clear();
            for (int i = 0; i < count; i++) terminals.add(new FloatingNode());
        }

        public FloatingNode terminalNode(int index) {
            return terminals.get(index);
        }

        public ElectricWire connect(float resistance, FloatingNode node1, FloatingNode node2) {
            return new ElectricWire(resistance, node1, node2);
        }

        /** Creates an internal element of the given type from its constructor arguments. */
        public <T> T addInternalNode(Class<T> type, Object... args) {
            try {
                for (var constructor : type.getConstructors()) {
                    if (constructor.getParameterCount() == args.length) return type.cast(constructor.newInstance(args));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create " + type.getName(), e);
            }
            throw new IllegalArgumentException("No constructor of " + type.getName() + " takes " + args.length + " arguments");
        }
    }
}
