/*
 * Orders solver variables by ascending index, so a lower index sorts first when goal lists are
 * re-sorted.
 */
package solver;

import java.util.Comparator;

public final class GoalComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        SolverVariable solverVariable = (SolverVariable) a;
        SolverVariable solverVariable2 = (SolverVariable) b;
        return solverVariable.index - solverVariable2.index;
    }
}
