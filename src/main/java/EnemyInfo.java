/**
 * One enemydata.bin record, copied into a Creature by loadStats.
 */
public final class EnemyInfo {
    public int speed;
    public int damage;
    public int defense;
    public int range;
    public int cooldown;
    public int power;
    public int reach;
    public int delay;
}
