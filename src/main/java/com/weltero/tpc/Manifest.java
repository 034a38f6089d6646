/*
 * Exposes the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.weltero.tpc;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.weltero.tpc.permission.C2D_MESSAGE";
    }
}
