/*
 * Growable object array that only supports appending and lookup by index.
 */
package unnamed;

public final class ObjectList {
   private Object[] items = new Object[10];
   public int size = 0;

   public final void add(Object item) {
      // When full, capacity grows by 10 slots, for example from 10 to 20.
      if (this.size >= this.items.length) {
         Object[] grown;
         System.arraycopy(this.items, 0, grown = new Object[this.items.length + 10], 0, this.items.length);
         this.items = grown;
      }

      this.items[this.size++] = item;
   }

   public final Object get(int index) {
      // An index outside the array returns null instead of throwing; one at or past size but
      // inside capacity also gives null, since only add fills slots.
      try {
         return this.items[index];
      } catch (Exception e) {
         return null;
      }
   }
}
