// Stand-in for Spirit of Fight's ComboGraphManager: the combo graphs by id (SOF's data is put in place on first use).
package cn.solarmoon.spirit_of_fight.combo_graph;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class ComboGraphManager {
    public static final ComboGraphManager INSTANCE = new ComboGraphManager();
    private final Map<ResourceLocation, ComboGraph> graphs = SofData.load();

    public Map<ResourceLocation, ComboGraph> getAllGraphs() { return graphs; }
}
