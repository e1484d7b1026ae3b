// Stand-in for Spirit of Fight's ComboGraph: a weapon's combo state graph.
package cn.solarmoon.spirit_of_fight.combo_graph;

import cn.solarmoon.spark_core.state_machine.graph.StateMachineGraph;

public class ComboGraph {
    private final StateMachineGraph graph;

    public ComboGraph(StateMachineGraph graph) { this.graph = graph; }

    public StateMachineGraph getGraph() { return graph; }
}
