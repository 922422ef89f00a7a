/*
 * Defines the C2D_MESSAGE permission name as a compile-time string constant.
 */
package welnera.mew;

public final class Manifest {
    public static final class permission{
        public static final String C2D_MESSAGE = "com.mew.mew.permission.C2D_MESSAGE";
    }
}
