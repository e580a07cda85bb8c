/**
 * Creates scene objects by type: 22 is the player, every other type a Creature.
 */
public final class ObjectFactory {
   private ObjectFactory() {
   }

   /**
    * Stands for a singleton fetch whose result is discarded; it has nothing to set up.
    */
   public static void prepare() {
   }

   public static Actor create(int type) {
      if (type == 22) {
         return new PlayerController();
      }
      return new Creature();
   }
}
