/*
 * Two public, freely reassignable fields with value-style equality and hashing, so a method can
 * fill in a pair the caller passed and the caller reads it back.
 */
package com.baidu.platformsdk.protocol;

/**
 * Mutable pair. Requests use first to return a status or message to the caller.
 */
public class MutablePair<F, S> {

	public F first;
	public S second;

	public MutablePair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}

		// instanceof accepts a pair of any type arguments, since they are erased at run time.
		if (!(other instanceof MutablePair)) {
			return false;
		}

		MutablePair<F, S> pair;
		try {
			pair = (MutablePair<F, S>) other;
		} catch(ClassCastException e) {
			return false;
		}

		// Both fields must be non-null. A null first or second throws.
		return first.equals(pair.first) && second.equals(pair.second);
	}

	@Override
	public int hashCode() {
		// For example, if first hashes to 1 and second to 2, the code is (17·31+1)·31+2 = 16370.
		int code = 17;
		code = 31 * code + first.hashCode();
		code = 31 * code + second.hashCode();
		return code;
	}

}
