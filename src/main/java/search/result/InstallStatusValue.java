package search.result;

import org.jetbrains.annotations.NotNull;

public final class InstallStatusValue extends InstallStatus {

   @NotNull
   public static final InstallStatusValue INSTALLED = new InstallStatusValue(0);
   @NotNull
   public static final InstallStatusValue NOT_INSTALLED = new InstallStatusValue(1);
   public final int index;

   public InstallStatusValue(int index) {
      super();
      this.index = index;
   }

   @NotNull
   @Override
   public final String getStatusName() {
      String name;
      // Every index other than 0 reads as not_installed, so only index 0 names installed.
      switch(this.index) {
      case 0:
         name = "installed";
         break;
      default:
         name = "not_installed";
      }

      return name;
   }
}
