/**
 * One roledata.bin record: the hero's base stats and exp figures for one level.
 */
public final class RoleInfo {
    public int stageAttack;
    public int stageHp;
    public int stageMagic;
    public int stageSpirit;
    public int stageExp;
    public int stageRate;
}
