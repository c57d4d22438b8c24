/*
 * Holds two fixed integer constants assigned in a static initializer.
 */
package resources;

public final class ResourceIds {
  public static final int iconId;
  public static final int labelId;

  static {
    iconId = 2131165313;
    labelId = 2131165314;
  }
}
