/*
 * Stores small byte records under numeric keys in the "jremc" record store, mapping each key to a
 * record id through an index kept in record 1. ensureStore must run first: it loads that index, or
 * starts a fresh zeroed one, deleting the old store first when its index is unreadable or the
 * wrong size. Reads and writes find or allocate the key's record through recordIdFor, and each
 * write closes the store, which getStore reopens on next use.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordManager {
   private static RecordStore store = null;
   // Record 1: two bytes per key holding the id of that key's record.
   private static byte[] recordIndex;
   private static byte[] trueFlag = new byte[]{(byte)1};
   private static byte[] falseFlag = new byte[]{(byte)0};
   private static byte[] emptyRecord = new byte[0];
   
   private RecordManager() {
   }
   
   public static boolean ensureStore(int key) {
      boolean reset = false;
      
      try {
         if(getStore().getNumRecords() == 0) {
            reset = true;
         } else {
            try {
               // An index record that is not exactly 72 bytes, room for keys 0 to 35, discards the
               // whole store.
               if((recordIndex = getStore().getRecord(1)).length != 72) {
                  if(store != null) {
                     store.closeRecordStore();
                  }
                  
                  store = null;
                  RecordStore.deleteRecordStore("jremc");
                  reset = true;
               }
            } catch (RecordStoreException e) {
               reset = true;
               if(store != null) {
                  store.closeRecordStore();
               }
               
               store = null;
               RecordStore.deleteRecordStore("jremc");
            }
         }
         
         if(reset) {
            recordIndex = new byte[72];
            // In a new or emptied store this first added record gets id 1, where recordIdFor
            // expects the index.
            getStore().addRecord(recordIndex, 0, recordIndex.length);
         }
         
         return true;
      } catch (Throwable e) {
         e.printStackTrace();
         return false;
      }
   }
   
   public static boolean readFlag(int key) {
      byte[] data;
      // True only when the record exists, is non-empty and its first byte is positive.
      return (data = readRecord(key)) != null && data.length != 0?(data[0] > 0?true:false):false;
   }
   
   public static void writeFlag(int key, boolean value) {
      writeRecord(key, value?trueFlag:falseFlag);
   }
   
   /**
    * Returns null for a missing, empty or failed read; looking up a key with no record still
    * allocates an empty one for it.
    */
   public static byte[] readRecord(int key) {
      byte[] data = null;
      
      try {
         data = getStore().getRecord(recordIdFor(key));
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }
      
      return data != null && data.length != 0?data:null;
   }
   
   public static void writeRecord(int key, byte[] data) {
      try {
         // A null value is stored as an empty record, which readRecord then reports as null.
         if(data == null) {
            getStore().setRecord(recordIdFor(key), emptyRecord, 0, 0);
         } else {
            getStore().setRecord(recordIdFor(key), data, 0, data.length);
         }
         
         if(store == null) {
            return;
         }
         
         try {
            store.closeRecordStore();
            store = null;
         } catch (Throwable e) {
            e.printStackTrace();
         }
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }
      
   }
   
   private static RecordStore getStore() throws RecordStoreException {
      if(store == null) {
         store = RecordStore.openRecordStore("jremc", true);
      }
      
      return store;
   }
   
   /**
    * Keys must be 0 to 35, as the index holds 36 big-endian two-byte ids; an id of 0 means no
    * record yet, so one is added and the index is saved back to record 1. For example key 3 reads
    * bytes 6 and 7, and bytes 0 and 5 there give id 5.
    */
   private static synchronized int recordIdFor(int key) throws RecordStoreException {
      int offset = (key & '\uffff') << 1;
      int recordId = (recordIndex[offset] & 255) << 8 | recordIndex[offset + 1] & 255;
      if(recordId == 0) {
         recordId = getStore().addRecord(emptyRecord, 0, 0);
         recordIndex[offset] = (byte)(recordId >> 8 & 255);
         recordIndex[offset + 1] = (byte)recordId;
         getStore().setRecord(1, recordIndex, 0, recordIndex.length);
      }
      
      return recordId;
   }
}
