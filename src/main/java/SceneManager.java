/*
 * Holds the scene state as a singleton: 100 actor slots, 93 animations with reference counts, and
 * 514 image slots with lock counts. The arrays are created in the constructor, so getInstance must
 * run before any static member is used. loadScene reads one scene chunk, loads only the animations
 * its flags mark, drops the others, then binds each actor's frames. createObject and removeObject
 * keep the counts through addAnimRef and releaseAnimRef, which load animations on demand and free
 * them at zero. renderObjects rebuilds drawList every frame, and updateObjects advances only the
 * actors in that list.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneManager {
   private static SceneManager instance = null;
   /**
    * Bit j marks animation j as needed by the current scene.
    */
   private BitArray sceneFlags = null;
   public static Actor[] sceneObjects;
   public static int objectCount;
   public static Actor[] drawList;
   public static Animation[] animations;
   private static byte[] animRefCounts;
   public static Image[] animImages;
   public static byte[] imageLocks;
   private static byte eventCount;
   public static int[] eventValues;
   public static Actor player = null;
   public static Actor targetPlayer = null;
   public static int lastSceneType = -1;
   public static int lastAnimType = -1;
   public static GrowableArray[] layers = null;
   public static Actor saveStatue = null;
   public static Actor boss = null;

   private SceneManager() {
      sceneObjects = new Actor[100];
      drawList = new Actor[100];
      animations = new Animation[93];
      animRefCounts = new byte[93];
      animImages = new Image[514];
      imageLocks = new byte[514];
      this.sceneFlags = new BitArray(93);
      layers = new GrowableArray[22];

      for(int i = 0; i < 22; ++i) {
         layers[i] = new GrowableArray(1, 1);
      }

   }

   public static SceneManager getInstance() {
      if (instance == null) {
         instance = new SceneManager();
      }

      return instance;
   }

   /**
    * Frees everything, including loaded animations and cached images. clearObjects below keeps the
    * animations loaded and only zeroes their counts.
    */
   public final void reset() {
      if (sceneObjects != null) {
         for(int i = 0; i < 100; ++i) {
            if (sceneObjects[i] != null) {
               sceneObjects[i].clear();
               sceneObjects[i] = null;
            }
         }
      }

      if (drawList != null) {
         for(int i = 0; i < 100; ++i) {
            drawList[i] = null;
         }
      }

      if (animations != null) {
         for(int i = 0; i < 93; ++i) {
            if (animations[i] != null) {
               animations[i].release();
               animations[i] = null;
            }

            animRefCounts[i] = 0;
         }
      }

      if (animImages != null) {
         for(int i = 0; i < 514; ++i) {
            animImages[i] = null;
            imageLocks[i] = 0;
         }
      }

      eventValues = null;
      clearSpecialObjects();
   }

   public final void clearObjects() {
      if (sceneObjects != null) {
         for(int i = 0; i < 100; ++i) {
            if (sceneObjects[i] != null) {
               sceneObjects[i].clear();
               sceneObjects[i] = null;
            }
         }
      }

      if (drawList != null) {
         for(int i = 0; i < 100; ++i) {
            drawList[i] = null;
         }
      }

      // Counts go to zero but the animations stay loaded. The next releaseAnimRef sweep frees
      // every one of them that is still at zero.
      if (animRefCounts != null) {
         for(int i = 0; i < 93; ++i) {
            animRefCounts[i] = 0;
         }
      }

      eventValues = null;
      clearSpecialObjects();
   }

   private static void clearSpecialObjects() {
      player = null;
      saveStatue = null;

      // player and saveStatue are cleared here, but targetPlayer and boss are left as they are.
      for(int i = 0; i < layers.length; ++i) {
         layers[i].clear();
      }

   }

   public final void loadScene(int sceneIdx) {
      player = null;
      targetPlayer = null;
      saveStatue = null;
      boss = null;
      lastSceneType = -1;
      lastAnimType = -1;

      try {
         DataInputStream in = ImageLoader.openResource("scene.bin");
         // Called with the scene index before the flag bytes are read.
         ImageLoader.readChunkLength(in, sceneIdx);

         byte flagCount;
         byte[] tmp = new byte[flagCount = in.readByte()];
         for(int i = 0; i < flagCount; ++i) {
            tmp[i] = in.readByte();
         }

         // Each flag bit selects one animation for the passes over animation.bin below.
         this.sceneFlags.copyFrom(tmp);
         int objCount = in.readUnsignedShort();

         for(int i = 0; i < objCount; ++i) {
            int type = in.readUnsignedByte();
            int slot;
            // With all slots taken the object loop stops. Objects read before that point stay in
            // place.
            if ((slot = findFreeSlot()) < 0) {
               break;
            }

            ObjectFactory.prepare();
            Actor obj;
            (obj = ObjectFactory.create(type)).readState(slot, type, in);
            sceneObjects[slot] = obj;
            // Every loaded actor adds one reference to its animation. This is the same count that
            // releaseAnimRef later lowers.
            ++animRefCounts[sceneObjects[slot].animationIndex];
            registerSpecialObject(obj);
         }

         // A count of zero or less leaves eventValues null.
         eventCount = in.readByte();
         if (eventValues != null) {
            eventValues = null;
         }

         if (eventCount > 0) {
            eventValues = new int[eventCount];

            for(int i = 0; i < eventCount; ++i) {
               eventValues[i] = in.readInt();
            }
         }

         in.close();
         BitArray flags = this.sceneFlags;

         try {
            DataInputStream animIn = ImageLoader.openResource("animation.bin");
            int animCount = animIn.readUnsignedShort();
            // The header has count + 1 offsets, so entry j is offsets[j + 1] - offsets[j] bytes
            // long. For example, offsets 0, 120, 300 make entry 1 180 bytes.
            int[] offsets = new int[animCount + 1];

            for(int j = 0; j < animCount + 1; ++j) {
               offsets[j] = animIn.readInt();
            }

            // Unneeded animations are released before any new ones load. This lets the purge that
            // follows drop their unlocked images.
            for(int j = 0; j < animCount; ++j) {
               if (!flags.getBit(j) && animations[j] != null) {
                  animations[j].release();
                  animations[j] = null;
               }
            }

            purgeUnlockedImages();

            // The stream is read in order, so every entry that is not loaded must be skipped by
            // its exact length to keep the next entry aligned. flags must hold at least animCount
            // bits, and animCount may not exceed 93.
            for(int j = 0; j < animCount; ++j) {
               if (!flags.getBit(j)) {
                  animIn.skip(offsets[j + 1] - offsets[j]);
               } else if (animations[j] == null) {
                  Animation anim = new Animation();
                  animations[j] = anim;
                  anim.animId = j;
                  anim.read(animIn);
                  anim.loadResources();
               } else {
                  animIn.skip(offsets[j + 1] - offsets[j]);
               }
            }

            animIn.close();
         } catch (Exception e) {
         }

         // Frames are bound only after every animation has loaded. An actor whose animation did
         // not load gets null frames.
         for(int i = 0; i < 100; ++i) {
            if (sceneObjects[i] != null) {
               sceneObjects[i].frames = animations[sceneObjects[i].animationIndex];
            }
         }

      } catch (Exception e) {
      }
   }

   /**
    * Returns null when all 100 slots are taken. Otherwise addAnimRef loads the animation if needed
    * before the actor's frames are bound, so frames are never read from an empty slot when the
    * load succeeds.
    */
   public final Actor createObject(int type) {
      int index;
      if ((index = findFreeSlot()) < 0) {
         return null;
      } else {
         ObjectFactory.prepare();
         Actor obj;
         (obj = ObjectFactory.create(type)).assign(index, type);
         sceneObjects[index] = obj;
         registerSpecialObject(obj);
         addAnimRef(obj.animationIndex);
         sceneObjects[index].frames = animations[sceneObjects[index].animationIndex];
         return obj;
      }
   }

   public final void removeObject(Actor obj) {
      if (obj != null && sceneObjects != null) {
         // slot is the index the object was given at creation.
         sceneObjects[obj.slot] = null;
         // The reference is released before clear. This ordering keeps the animationIndex read
         // above ahead of the reset of the actor's state.
         releaseAnimRef(obj.animationIndex);
         obj.clear();
      }
   }

   /**
    * Returns the first empty index, or -1 when all 100 slots are taken.
    */
   private static int findFreeSlot() {
      for(int i = 0; i < 100; ++i) {
         if (sceneObjects[i] == null) {
            return i;
         }
      }

      return -1;
   }

   private static void registerSpecialObject(Actor obj) {
      // kind is the type code. Kinds 0-4 and 5-10 record the last type seen, types 22, 30 and
      // 33 keep a reference, and others are ignored.
      switch(obj.kind) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
         lastSceneType = obj.kind;
         break;
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
         lastAnimType = obj.kind;
         break;
      case 22:
         player = obj;
         targetPlayer = obj;
         break;
      case 30:
         boss = obj;
         break;
      case 33:
         saveStatue = obj;
         break;
      case 34:
      default:
         break;
      }

   }

   // Culls objects outside the camera view and draws the rest sorted by depth.
   public static void renderObjects(Graphics g, int offsetX, int offsetY) {
      objectCount = 0;

      for(int i = 0; i < 100; ++i) {
         Actor obj;
         if (sceneObjects[i] != null && (obj = sceneObjects[i]).speed != 3) {
            if (obj.shapeLeft <= CameraView.cameraX + 240 + 120 && obj.shapeTop <= CameraView.cameraY + 320 + 160 && obj.shapeRight >= CameraView.cameraX - 120 && obj.shapeBottom >= CameraView.cameraY - 160) {
               obj.visible = true;
            } else {
               obj.visible = false;
            }

            if (obj.visible) {
               // Speed 2 actors are drawn at once, ahead of all sorted ones, and never enter
               // drawList.
               if (obj.speed == 2) {
                  obj.draw(g, offsetX, offsetY);
               } else {
                  int j;
                  // Insertion sort in ascending order by width, then by posY. An equal key is
                  // inserted after the existing entries. For example, widths [1, 3] with a new
                  // width of 2 give j = 1, and the 3 shifts right. drawList has the same 100 slots
                  // as sceneObjects, so it cannot overflow.
                  for(j = 0; j < objectCount && (drawList[j].width < obj.width || drawList[j].width == obj.width && drawList[j].posY < obj.posY); ++j) {
                  }

                  for(int k = objectCount; k > j; --k) {
                     drawList[k] = drawList[k - 1];
                  }

                  drawList[j] = obj;
                  ++objectCount;
               }
            }
         }
      }

      for(int i = 0; i < objectCount; ++i) {
         // Dirty actors stay in the sorted list but are not drawn this frame.
         if (!drawList[i].dirty) {
            drawList[i].draw(g, offsetX, offsetY);
         }
      }

   }

   /**
    * Uses objectCount and drawList from the last renderObjects call. Actors that were culled or
    * drawn at once with speed 2 are therefore not advanced.
    */
   public static void updateObjects() {
      for(int i = 0; i < objectCount; ++i) {
         Actor obj;
         if (drawList[i] != null && (obj = drawList[i]).speed != 3) {
            obj.advanceFrame();
         }
      }

   }

   /**
    * When the animation is already loaded, only its count goes up. Otherwise the header is read
    * and the stream skips offsets[idx] bytes past it, so offsets count from the end of the header.
    * The animation then loads with a count of 1. On failure the animation stays null and its count
    * stays at 0.
    */
   public final void addAnimRef(int idx) {
      if (animations[idx] != null) {
         ++animRefCounts[idx];
      } else {
         try {
            DataInputStream animIn = ImageLoader.openResource("animation.bin");
            int count = animIn.readUnsignedShort();
            int[] offsets = new int[count + 1];

            for(int i = 0; i < count + 1; ++i) {
               offsets[i] = animIn.readInt();
            }

            animIn.skip(offsets[idx]);
            if (animations[idx] == null) {
               Animation anim = new Animation();
               animations[idx] = anim;
               anim.animId = idx;
               anim.read(animIn);
               anim.loadResources();
               ++animRefCounts[idx];
               (new StringBuffer()).append("CreateAni, animationID = ").append(idx).toString();
            }

            animIn.close();
            purgeUnlockedImages();
         } catch (Exception e) {
         }
      }
   }

   /**
    * Lowers idx's count, then frees every loaded animation whose count is zero, not only idx. For
    * example, a count of 1 drops to 0 and that animation is released on the same call.
    */
   public final void releaseAnimRef(int idx) {
      if (animations == null) {
         return;
      }

      if (animations[idx] != null) {
         --animRefCounts[idx];

         for(int i = 0; i < 93; ++i) {
            if (animRefCounts[i] == 0 && animations[i] != null) {
               (new StringBuffer()).append("FreeAni, i = ").append(i).toString();
               animations[i].release();
               animations[i] = null;
            }
         }

         purgeUnlockedImages();
      }
   }

   /**
    * Drops every cached image whose lock count is zero. Locked images survive scene changes until
    * reset zeroes all locks.
    */
   private static void purgeUnlockedImages() {
      for(int i = 0; i < 514; ++i) {
         if (imageLocks[i] == 0) {
            animImages[i] = null;
         }
      }

   }
}
