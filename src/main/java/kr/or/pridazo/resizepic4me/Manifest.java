/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package kr.or.pridazo.resizepic4me;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kr.or.pridazo.resizepic4me.permission.C2D_MESSAGE";
    }
}
