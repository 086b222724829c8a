/*
 * Routes bind calls either into a list of values or to a compiled SQLiteProgram, chosen by mode.
 * Mode 0 writes into the list with 1-based indexes through setSlot; any other mode forwards to the
 * program, and the shown constructor sets mode 1.
 */
package app.zalnovel.tasks;

import android.database.sqlite.SQLiteProgram;

import java.util.List;

/** Binds arguments either to a compiled SQLite program or, in list mode, into a list of values. */
public class StatementBinder {
	public final int mode;
	/**
	 * Holds a List of objects in mode 0 and a SQLiteProgram otherwise; each call casts it
	 * according to mode.
	 */
	public final Object sink;

	public StatementBinder(SQLiteProgram statement) {
		mode = 1;
		this.sink = statement;
	}

	public final void bindNull(int index) {
		switch (mode) {
		case 0: setSlot(index, null); return;
		default: ((SQLiteProgram) sink).bindNull(index); return;
		}
	}
	/**
	 * Takes the value before the index, and swaps them into SQLiteProgram's index-then-value
	 * order.
	 */
	public final void bindLong(long value, int index) {
		switch (mode) {
		case 0: setSlot(index, Long.valueOf(value)); return;
		default: ((SQLiteProgram) sink).bindLong(index, value); return;
		}
	}
	public final void bindDouble(double value, int index) {
		switch (mode) {
		case 0: setSlot(index, Double.valueOf(value)); return;
		default: ((SQLiteProgram) sink).bindDouble(index, value); return;
		}
	}
	public final void bindBlob(int index, byte[] value) {
		switch (mode) {
		case 0: setSlot(index, value); return;
		default: ((SQLiteProgram) sink).bindBlob(index, value); return;
		}
	}
	public final void bindString(int index, String value) {
		switch (mode) {
		case 0: setSlot(index, value); return;
		default: ((SQLiteProgram) sink).bindString(index, value); return;
		}
	}
	/**
	 * List mode holds nothing to release, so only the program is closed.
	 */
	public final void close() {
		switch (mode) {
		case 0: return;
		default: ((SQLiteProgram) sink).close(); return;
		}
	}

	// Stores a value at a 1-based index, growing the list with nulls as needed.
	public final void setSlot(int index, Object value) {
		// With size 2 and index 5, the loop adds slots 2, 3 and 4, and set(4) fills the last one.
		// Index 0 skips the loop, and set(-1) throws IndexOutOfBoundsException.
		if (index - 1 >= ((List<Object>) sink).size()) {
			for (int i = ((List<Object>) sink).size(); i <= index - 1; ++i) ((List<Object>) sink).add(null);
		}
		((List<Object>) sink).set(index - 1, value);
	}
}
