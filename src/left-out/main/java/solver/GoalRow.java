/*
 * Keeps a goal row as a list of solver variables in ascending index order, each with nine
 * coefficients compared from the highest slot down. updateFromRow folds another row into the goal:
 * it scales that row's coefficients into each variable the row references and drops variables
 * whose coefficients all cancel. addVariable and removeVariable keep the goals array and each
 * variable's inGoalSet flag in step. getPivotCandidate scans the list to pick the variable to
 * pivot on. A single shared cursor is pointed at each goal in turn during scans and printing.
 */
package solver;

import androidx.compose.ui.platform.StringHelpers;

import app.bluetooth.scan.BluetoothHelpers;

import java.util.Arrays;

public final class GoalRow extends Row {
    /**
     * Goal variables sit in slots 0..size-1, kept in ascending index order by addVariable; slots
     * past size may still hold stale references.
     */
    public SolverVariable[] goals;
    /**
     * Scratch array used only while re-sorting inside addVariable; its contents mean nothing
     * outside that call.
     */
    public SolverVariable[] sortedGoals;
    public int size;
    /**
     * Reused for every goal visited, so its goal field holds whatever was pointed at last;
     * toString relies on this.
     */
    public final GoalCursor cursor;

    public GoalRow(LinearSystem system) {
        super(system);
        this.goals = new SolverVariable[128];
        this.sortedGoals = new SolverVariable[128];
        this.size = 0;
        this.cursor = new GoalCursor();
    }

    @Override
    public final SolverVariable getPivotCandidate(boolean[] excludeSet) {
        // Index into goals of the current best candidate, -1 until some goal qualifies; -1 at the
        // end makes the method return null.
        int bestDimension = -1;

        for (int i = 0; i < this.size; i++) {
            SolverVariable current = this.goals[i];
            // excludeSet is indexed by variable index, so it must be longer than the largest index
            // in the goal list.
            if (!excludeSet[current.index]) {
                GoalCursor goalCursor = this.cursor;
                goalCursor.goal = current;
                boolean needsRefinement = false;

                // Example: a goal with slot 8 at zero and slot 7 at -2 becomes the first
                // candidate; slot 7 at 3 does not, and an all-zero goal never qualifies here.
                if (bestDimension == -1) {
                    // The first candidate is a goal whose highest non-zero coefficient is negative
                    for (int j = 8; j >= 0; j--) {
                        float coeff = goalCursor.goal.coefficients[j];
                        if (coeff > 0.0f) {
                            break;
                        }
                        if (coeff < 0.0f) {
                            needsRefinement = true;
                            break;
                        }
                    }
                } else {
                    SolverVariable currentBest = this.goals[bestDimension];

                    // A later goal wins if it is smaller at the highest differing coefficient
                    for (int j = 8; j >= 0; j--) {
                        float baseCoeff = currentBest.coefficients[j];
                        // Despite the names, bestCoeff belongs to the goal under test and
                        // baseCoeff to the current best; if all nine slots are equal, the later
                        // goal does not replace the best.
                        float bestCoeff = goalCursor.goal.coefficients[j];
                        if (bestCoeff == baseCoeff) {
                            continue;
                        }
                        // Example: the best has slot 8 = -1 and the tested goal has slot 8 = -3,
                        // so -3 < -1 and the tested goal becomes best; this branch does not
                        // require a negative leading slot.
                        needsRefinement = bestCoeff < baseCoeff;
                        break;
                    }
                }

                if (needsRefinement) {
                    bestDimension = i;
                }
            }
        }

        if (bestDimension == -1) {
            return null;
        }
        return this.goals[bestDimension];
    }

    @Override
    public final boolean isEmpty() {
        return this.size == 0;
    }

    @Override
    public final void updateFromRow(Solver system, Row row, boolean flag) {
        // The row's own variable is the one being substituted out; a row without one leaves the
        // goal untouched.
        SolverVariable rowVariable = row.variable;
        if (rowVariable == null) {
            return;
        }

        Row.RowVariables rowVariables = row.variables;
        int size = rowVariables.size();

        for (int i = 0; i < size; i++) {
            SolverVariable index = rowVariables.getVariable(i);
            float value = rowVariables.getValue(i);
            GoalCursor cursor = this.cursor;
            cursor.goal = index;
            boolean merge = true;
            // A variable already in the goal accumulates rowVariable's coefficients scaled by
            // value, and each slot under 1e-4 in magnitude snaps to zero so near-cancelled terms
            // count as zero. Example: slot 2 at -1.0 plus 0.5 * 2.0 gives 0, and if all nine slots
            // end at zero the variable leaves the goal.
            if (index.inGoalSet) {
                merge = true;

                for (int j = 0; j < 9; ++j) {
                    cursor.goal.coefficients[j] += rowVariable.coefficients[j] * value;
                    if (Math.abs(cursor.goal.coefficients[j]) < 1.0E-4F) {
                        cursor.goal.coefficients[j] = 0.0F;
                    } else {
                        merge = false;
                    }
                }

                if (merge) {
                    this.removeVariable(cursor.goal);
                }

                // Cleared so the shared add step below never re-adds a variable that is already
                // present or was just removed.
                merge = false;
            } else {
                // A variable not yet in the goal has its coefficients overwritten, not added to,
                // with the scaled row coefficients. It is then appended through addVariable even
                // if every slot ended at zero.
                for (int j = 0; j < 9; ++j) {
                    float coeff = rowVariable.coefficients[j];
                    if (coeff != 0.0F) {
                        coeff *= value;
                        if (Math.abs(coeff) < 1.0E-4F) {
                            coeff = 0.0F;
                        }

                        cursor.goal.coefficients[j] = coeff;
                    } else {
                        cursor.goal.coefficients[j] = 0.0F;
                    }
                }
            }

            if (merge) {
                this.addVariable(index);
            }

            // The row constant is added once per row entry, each time scaled by that entry's
            // value.
            this.constant += row.constant * value;
        }

        // Finally the substituted variable itself leaves the goal, if it is present.
        this.removeVariable(rowVariable);
    }

    public final void addVariable(SolverVariable solverVariable) {
        // When goals is full it doubles, and sortedGoals becomes twice the new goals length, so it
        // can always hold a full copy. Example: 128 grows goals to 256 and sortedGoals to 512.
        if (this.size + 1 > this.goals.length) {
            SolverVariable[] solverVariableArr = this.goals;
            int n = solverVariableArr.length;
            this.goals = Arrays.copyOf(solverVariableArr, n * 2);
            this.sortedGoals = Arrays.copyOf(this.goals, this.goals.length * 2);
        }

        SolverVariable[] solverVariableArr = this.goals;
        int n = this.size;
        solverVariableArr[n] = solverVariable;
        ++this.size;
        // Appending keeps index order unless the new index is below the previous last one; in that
        // case the whole list is sorted through sortedGoals. Example: indices [2, 5] plus 3 give
        // [2, 5, 3], and since 5 > 3 the list becomes [2, 3, 5].
        if (this.size > 1 && solverVariableArr[this.size - 2].index > solverVariable.index) {
            for (int i = 0; i < this.size; ++i) {
                this.sortedGoals[i] = this.goals[i];
            }

            Arrays.sort(this.sortedGoals, 0, this.size, new GoalComparator());

            for (int i = 0; i < this.size; ++i) {
                this.goals[i] = this.sortedGoals[i];
            }
        }

        // The variable records that it is in the goal and lists this row, so its later setConstant
        // and updateRowsWith calls visit this row.
        solverVariable.inGoalSet = true;
        solverVariable.addRow(this);
    }

    public final void removeVariable(SolverVariable solverVariable) {
        // Searches by identity, then shifts later entries left one slot to keep index order; a
        // variable that is not found changes nothing, and the variable's own row list is left as
        // is.
        for (int i = 0; i < this.size; ++i) {
            if (this.goals[i] == solverVariable) {
                for (int j = i; j < this.size - 1; ++j) {
                    this.goals[j] = this.goals[j + 1];
                }
                --this.size;
                solverVariable.inGoalSet = false;
                return;
            }
        }

    }

    @Override
    public final String toString() {
        // The result reads as the constant in parentheses, followed by each goal's bracketed
        // coefficients and index as GoalCursor prints them.
        String cumul = " goal -> (" + this.constant + ") : ";

        for (int i = 0; i < this.size; ++i) {
            SolverVariable current = this.goals[i];
            GoalCursor goalCursor = this.cursor;
            goalCursor.goal = current;
            cumul = cumul + goalCursor + " ";
        }

        return cumul;
    }

    /**
     * Points at one goal variable at a time. compareTo orders by index difference, and toString
     * prints the nine coefficients in brackets followed by the variable index.
     */
    public final class GoalCursor implements Comparable<SolverVariable> {
        public SolverVariable goal;

        @Override
        public final int compareTo(SolverVariable var1) {
            return this.goal.index - var1.index;
        }

        @Override
        public final String toString() {
            String cumul;
            cumul = "[ ";
            // A cursor not yet pointed anywhere prints empty brackets followed by null.
            if (this.goal != null) {

                for (int i = 0; i < 9; ++i) {
                    cumul = StringHelpers.builderOf(cumul).append(this.goal.coefficients[i]).append(" ").toString();
                }
            }

            cumul = BluetoothHelpers.concatToBuilder(cumul, "] ").append(this.goal).toString();

            return cumul;
        }
    }
}
