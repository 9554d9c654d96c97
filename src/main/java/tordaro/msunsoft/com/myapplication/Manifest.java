/*
 * Holds the app-defined RECEIVE_MSG permission name as a constant for code to reference.
 */
package tordaro.msunsoft.com.myapplication;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG = "tordaro.msunsoft.com.myapplication.permission.RECEIVE_MSG";
    }
}
