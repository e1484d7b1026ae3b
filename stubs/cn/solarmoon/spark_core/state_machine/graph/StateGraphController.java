// Stand-in for Spark Core's StateGraphController: walks a StateMachineGraph on events, guarded by its gameplay tags.
package cn.solarmoon.spark_core.state_machine.graph;

import cn.solarmoon.spark_core.gas.GameplayTagContainer;

public class StateGraphController {
    public static class ActionEvent {
        private final StateNode targetNode;

        public ActionEvent(StateNode targetNode) { this.targetNode = targetNode; }

        public StateNode getTargetNode() { return targetNode; } // null when nothing moved
    }

    private final GameplayTagContainer tags = new GameplayTagContainer();
    private StateNode currentNode;

    public StateGraphController(StateMachineGraph graph) {
        currentNode = graph.getStartNode();
        onEntry(currentNode);
    }

    public void onEntry(StateNode node) {}
    public void onCheckTransition() {}
    public void onTriggered(ActionEvent event, StateNode source, StateNode target) {}

    public StateNode getCurrentNode() { return currentNode; }
    public GameplayTagContainer getTags() { return tags; }

    public ActionEvent triggerEvent(String name) {
        onCheckTransition();
        StateNode source = currentNode;
        for (StateNode.Transition t : source.getTransitions()) {
            if (!t.event().equals(name) || !t.required().stream().allMatch(tags::contains)
                    || t.forbidden().stream().anyMatch(tags::contains)) continue;
            currentNode = t.target();
            ActionEvent event = new ActionEvent(currentNode);
            onTriggered(event, source, currentNode);
            onEntry(currentNode);
            return event;
        }
        return new ActionEvent(null);
    }
}
