// Stand-in for CustomNPCs' DataMelee: melee strength (damage), delay (ticks between attacks) and range (blocks).
package noppes.npcs.entity.data;

public class DataMelee {
    private int strength = 5;
    private int delay = 20;
    private int range = 2;

    public int getStrength() { return strength; }

    public void setStrength(int strength) { this.strength = strength; }

    public int getDelay() { return delay; }

    public void setDelay(int delay) { this.delay = delay; }

    public int getRange() { return range; }
}
