/*
 * Eagerly built singleton that reads the '&'-separated string from /fee.fs, trims each entry and
 * splits it into a target and a name kept at the same index of two parallel arrays.
 */
package unnamed;

public final class AchievementTable {
   private static AchievementTable instance = new AchievementTable();
   public String[] names;
   public int[] targets;

   public static AchievementTable getInstance() {
      return instance;
   }

   private AchievementTable() {
      this.names = ResourceUtil.splitString((new ResourceUtil()).readVerifiedString("/fee.fs"), '&');
      this.targets = new int[this.names.length];

      // each entry starts with a one-digit target followed by its name
      for(int i = 0; i < this.names.length; ++i) {
         this.names[i] = this.names[i].trim();
         // Only one character is parsed, so targets range from 0 to 9; an empty entry or a
         // non-digit first character throws here during class initialization.
         this.targets[i] = Integer.parseInt(this.names[i].substring(0, 1));
         this.names[i] = this.names[i].substring(1);
      }

   }
}
