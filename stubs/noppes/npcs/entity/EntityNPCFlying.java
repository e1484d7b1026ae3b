// Stand-in for CustomNPCs' EntityNPCFlying (flight is not rebuilt): the base of EntityCustomNpc.
package noppes.npcs.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class EntityNPCFlying extends EntityNPCInterface {
    public EntityNPCFlying(EntityType<? extends EntityNPCInterface> type, Level level) { super(type, level); }
}
