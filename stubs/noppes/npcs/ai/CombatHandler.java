// Stand-in for CustomNPCs' CombatHandler: counts the ticks of a fight and resets (drops the target) past a limit.
package noppes.npcs.ai;

import noppes.npcs.entity.EntityNPCInterface;

public class CombatHandler {
    private static final int RESET_AFTER_TICKS = 400;
    private EntityNPCInterface npc;
    private int combatResetTimer;

    public CombatHandler(EntityNPCInterface npc) { this.npc = npc; }

    public void update() {
        if (npc.getTarget() == null) {
            combatResetTimer = 0;
        } else if (++combatResetTimer > RESET_AFTER_TICKS) {
            reset();
        }
    }

    public void reset() {
        combatResetTimer = 0;
        npc.setTarget(null);
    }
}
