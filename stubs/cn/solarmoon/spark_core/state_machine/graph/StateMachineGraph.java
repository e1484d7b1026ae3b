// Stand-in for Spark Core's StateMachineGraph: a start node and the graph's nodes by name.
package cn.solarmoon.spark_core.state_machine.graph;

import java.util.*;

public class StateMachineGraph {
    private final StateNode startNode;
    private final Map<String, StateNode> nodes = new LinkedHashMap<>();

    public StateMachineGraph(StateNode startNode, List<StateNode> nodes) {
        this.startNode = startNode;
        for (StateNode n : nodes) this.nodes.put(n.getName(), n);
    }

    public StateNode getStartNode() { return startNode; }
    public Map<String, StateNode> getNodes() { return nodes; }
}
