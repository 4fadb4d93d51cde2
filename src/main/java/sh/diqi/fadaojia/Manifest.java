/*
 * Holds a custom permission name as a string constant.
 */
package sh.diqi.fadaojia;

public final class Manifest {
  public static final class permission {
    public static final String umeng="sh.diqi.fadaojia.permission.umeng";
  }
}
