/*
 * The static initializer builds one instance, whose constructor fills logos by splitting /logos.fs
 * on ';'.
 */
package unnamed;

public final class LogoStrings {
   public static String[] logos;
   private static LogoStrings instance;

   public LogoStrings() {
      ResourceUtil loader;
      logos = ResourceUtil.splitString((loader = new ResourceUtil()).readVerifiedString("/logos.fs"), ';');
   }

   static {
      instance = new LogoStrings();
   }
}
