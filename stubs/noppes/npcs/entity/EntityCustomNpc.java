// Stand-in for CustomNPCs' EntityCustomNpc: the NPC entity players place.
package noppes.npcs.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityCustomNpc extends EntityNPCFlying {
    public EntityCustomNpc(EntityType<? extends EntityNPCInterface> type, Level level) { super(type, level); }
}
