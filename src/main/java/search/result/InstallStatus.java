package search.result;

import org.jetbrains.annotations.NotNull;

/**
 * Install status that names its value.
 */
public abstract class InstallStatus {

   /**
    * The shown subclass returns installed or not_installed.
    */
   @NotNull
   public abstract String getStatusName();
}
