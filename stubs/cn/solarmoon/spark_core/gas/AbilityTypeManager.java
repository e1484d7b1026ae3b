// Stand-in for Spark Core's AbilityTypeManager: the registry of ability types by id.
package cn.solarmoon.spark_core.gas;

import java.util.*;
import net.minecraft.resources.ResourceLocation;

public final class AbilityTypeManager {
    public static final AbilityTypeManager INSTANCE = new AbilityTypeManager();
    private final Map<ResourceLocation, AbilityType<?>> types = new LinkedHashMap<>();

    public void register(ResourceLocation key, AbilityType<?> type) { types.put(key, type); }

    public AbilityType<?> getAbilityType(ResourceLocation key) { return types.get(key); }

    public ResourceLocation getKey(AbilityType<?> type) {
        for (Map.Entry<ResourceLocation, AbilityType<?>> e : types.entrySet()) if (e.getValue() == type) return e.getKey();
        return null;
    }
}
