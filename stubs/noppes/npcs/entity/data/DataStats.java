// Stand-in for CustomNPCs' DataStats: the NPC's aggro range and melee settings.
package noppes.npcs.entity.data;

public class DataStats {
    public int aggroRange = 16;
    public final DataMelee melee = new DataMelee();
}
