/*
 * Supported server versions, ranked from 0 for 1.9 up to 9 for 1.18, so versions are compared by
 * rank. UNKNOWN has rank -1.
 */
package cz.oblato.servermarket.utils.version;

public enum ServerVersion {

    V_1_9(0),
    V_1_10(1),
    V_1_11(2),
    V_1_12(3),
    V_1_13(4),
    V_1_14(5),
    V_1_15(6),
    V_1_16(7),
    V_1_17(8),
    V_1_18(9),

    UNKNOWN(-1);

    private int rank = 0;

    public int getRank() {
        return rank;
    }

    ServerVersion(int rank) {
        this.rank = rank;
    }
}
