// Stand-in for Spark Core's StateNode: a named state and its outgoing transitions (event, target, tag conditions).
package cn.solarmoon.spark_core.state_machine.graph;

import cn.solarmoon.spark_core.gas.GameplayTag;
import java.util.*;

public class StateNode {
    public record Transition(String event, StateNode target, Set<GameplayTag> required, Set<GameplayTag> forbidden) {}

    private final String name;
    private final List<Transition> transitions = new ArrayList<>();

    public StateNode(String name) { this.name = name; }

    public String getName() { return name; }
    public List<Transition> getTransitions() { return transitions; }
}
