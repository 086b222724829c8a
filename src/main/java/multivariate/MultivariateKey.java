/*
 * Holds a key made of two arrays of term matrices, one matrix, one vector and two variable bounds,
 * and gives it value equality. The constructor stores the arrays by reference, so changes made to
 * them afterwards change what equals and hashCode see. equals compares the bounds and then every
 * array element by element. hashCode folds the same fields together using ShortArrayHash.
 */
package multivariate;

import org.bouncycastle.util.Arrays;

import util.ShortArrayHash;

public final class MultivariateKey
{
	public final int lastVar;
	public final int firstVar;
	public final short[][][] quadraticTerms;
	public final short[][][] linearTerms;
	public final short[][] constantTerms;
	public final short[] scalars;
	public final int oilVarCount;
	public MultivariateKey(byte firstVar, byte lastVar, short[][][] quadraticTerms, short[][][] linearTerms, short[][] constantTerms, short[] scalars)
	{
		// Bytes are read unsigned, so a stored -1 becomes 255 rather than -1.
		this.firstVar = firstVar & 0xFF;
		this.lastVar = lastVar & 0xFF;
		// With firstVar 10 and lastVar 30 this is 20; it is negative when lastVar is below
		// firstVar.
		this.oilVarCount = this.lastVar - this.firstVar;
		this.quadraticTerms = quadraticTerms;
		this.linearTerms = linearTerms;
		this.constantTerms = constantTerms;
		this.scalars = scalars;
	}

	// Compares two matrices row by row (false when their row counts differ)
	private static boolean areEqualMatrix(short[][] left, short[][] right) {
		if (left.length != right.length) {
			return false;
		}
		boolean equal = true;
		// The non-short-circuit & means every row is compared, even after a mismatch.
		for (int i = left.length - 1; i >= 0; i--) {
			equal &= Arrays.areEqual(left[i], right[i]);
		}
		return equal;
	}

	// Compares two term arrays matrix by matrix
	private static boolean equalTerms(short[][][] left, short[][][] right) {
		// Differing matrix counts end the check before any element is compared.
		if (left.length != right.length) {
			return false;
		}
		boolean equal = true;
		for (int i = left.length - 1; i >= 0; i--) {
			equal &= areEqualMatrix(left[i], right[i]);
		}
		return equal;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof MultivariateKey)) {
			return false;
		}
		MultivariateKey key = (MultivariateKey) obj;
		// The && chain stops at the first field that differs.
		if ((firstVar == key.firstVar) && (lastVar == key.lastVar) && (oilVarCount == key.oilVarCount)
				&& equalTerms(quadraticTerms, key.quadraticTerms)
				&& equalTerms(linearTerms, key.linearTerms)
				&& areEqualMatrix(constantTerms, key.constantTerms)
				&& Arrays.areEqual(scalars, key.scalars)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Each stage multiplies by 37, and each matrix within a term array by 257, so the order of
		// the matrices affects the hash.
		int result = firstVar;
		result = 37 * result + lastVar;
		result = 37 * result + oilVarCount;
		int quadrHash = 0;
		for (int i = 0; i < quadraticTerms.length; i++) {
			quadrHash = 257 * quadrHash + ShortArrayHash.hashMatrix(quadraticTerms[i]);
		}
		result = 37 * (37 * result + quadrHash);
		int linHash = 0;
		for (int i = 0; i < linearTerms.length; i++) {
			linHash = 257 * linHash + ShortArrayHash.hashMatrix(linearTerms[i]);
		}
		result = 37 * (result + linHash);
		result = 37 * (result + ShortArrayHash.hashMatrix(constantTerms));
		result = result + ShortArrayHash.hashVector(scalars);

		return result;
	}
}
