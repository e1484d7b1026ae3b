// Stand-in for Spark Core's GameplayTagContainer: a set of gameplay tags.
package cn.solarmoon.spark_core.gas;

import java.util.*;

public class GameplayTagContainer {
    private final Set<GameplayTag> tags = new HashSet<>();

    public boolean add(GameplayTag tag) { return tags.add(tag); }
    public boolean remove(GameplayTag tag) { return tags.remove(tag); }
    public boolean contains(GameplayTag tag) { return tags.contains(tag); }
}
