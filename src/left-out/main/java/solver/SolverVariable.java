/*
 * Represents one solver variable: its index, a nine-slot coefficient vector used by goal rows, and
 * the list of rows that mention it. setConstant and updateRowsWith push a change out to every
 * listed row and then forget those rows. reset returns the object to its unassigned state so it
 * can be reused.
 */
package solver;

import java.util.Arrays;

public final class SolverVariable {
    public int index;
    public int kind;
    public int goalIndex;
    public int state;
    public boolean isSet;
    public final float[] scratch;
    public float constantValue;
    public final float[] coefficients;
    /**
     * Rows that reference this variable, held in entries 0..rowCount-1; the array starts at 16 and
     * doubles when full.
     */
    public Row[] rows;
    public int rowCount;
    public int usageCount;
    public boolean inGoalSet;

    public SolverVariable(int kind) {
        // -1 is the unassigned index, and reset restores it.
        this.index = -1;
        this.goalIndex = -1;
        this.state = 0;
        this.isSet = false;
        this.scratch = new float[9];
        this.coefficients = new float[9];
        this.rows = new Row[16];
        this.rowCount = 0;
        this.usageCount = 0;

        this.kind = kind;
    }

    public final void addRow(Row row) {
        // A row that is already listed is not added twice.
        for (int i = 0; i < this.rowCount; ++i) {
            if (this.rows[i] == row) {
                return;
            }
        }

        if (this.rowCount >= this.rows.length) {
            Row[] arr = this.rows;
            int n = arr.length;
            this.rows = Arrays.copyOf(arr, n * 2);
        }

        this.rows[this.rowCount] = row;
        ++this.rowCount;
    }

    public final void removeRow(Row row) {
        int j = this.rowCount;

        for (int i = 0; i < j; ++i) {
            if (this.rows[i] == row) {
                while (i < j - 1) {
                    this.rows[i] = this.rows[i + 1];
                    ++i;
                }

                --this.rowCount;
                return;
            }
        }

    }

    public final void reset() {
        this.kind = 5;
        this.state = 0;
        this.index = -1;
        this.goalIndex = -1;
        this.constantValue = 0.0f;
        this.isSet = false;

        // Only the used slots are nulled, and the coefficients are zeroed so a reused variable
        // starts with no goal weight.
        for (int i = 0; i < this.rowCount; ++i) {
            this.rows[i] = null;
        }

        this.rowCount = 0;
        this.usageCount = 0;
        this.inGoalSet = false;
        Arrays.fill(this.coefficients, 0.0f);
    }

    public final void setConstant(Solver solver, float constantValue) {
        this.constantValue = constantValue;
        this.isSet = true;
        // The count is read once, so rows listed during the loop are not visited. The reset
        // afterwards forgets those rows along with the rest, without nulling the entries.
        int j = this.rowCount;
        this.goalIndex = -1;

        for (int i = 0; i < j; ++i) {
            this.rows[i].updateFromVariable(solver, this, false);
        }

        this.rowCount = 0;
    }

    public final void updateRowsWith(Solver solver, Row row) {
        // Uses the same pattern as setConstant: each listed row is rebuilt from the given row,
        // then the list is emptied.
        int j = this.rowCount;

        for (int i = 0; i < j; ++i) {
            this.rows[i].updateFromRow(solver, row, false);
        }

        this.rowCount = 0;
    }

    @Override
    public final String toString() {
        return String.valueOf(this.index);
    }
}
