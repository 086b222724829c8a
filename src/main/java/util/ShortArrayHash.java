package util;

import org.bouncycastle.util.Arrays;

/** Hash codes of short vectors and matrices by content (Bouncy Castle's Arrays.hashCode). */
public final class ShortArrayHash {

    private ShortArrayHash() {
    }

    public static int hashVector(short[] vector) {
        // Equal contents give equal codes, so two copies hash alike.
        return Arrays.hashCode(vector);
    }

    public static int hashMatrix(short[][] matrix) {
        // Every row's contents count, not the row arrays' identities.
        return Arrays.hashCode(matrix);
    }
}
