// Stand-in for Spark Core's StateMachineGraph: a graph of StateNodes entered at its start node.
package cn.solarmoon.spark_core.state_machine.graph;

public class StateMachineGraph {
    private final StateNode startNode;

    public StateMachineGraph(StateNode startNode) { this.startNode = startNode; }

    public StateNode getStartNode() { return startNode; }
}
