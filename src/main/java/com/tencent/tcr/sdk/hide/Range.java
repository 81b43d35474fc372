/*
 * Immutable inclusive interval between two Comparable bounds, checked at construction, offering
 * clamping, containment, and equality and hashing over both bounds.
 */
package com.tencent.tcr.sdk.hide;

public final class Range<T extends Comparable<? super T>> {
    public final T lower;
    public final T upper;

    @Override
    public int hashCode() {
        int result = 1;
        Object[] hashables = {  lower, upper  };
        for (int i = 0; i < hashables.length; i++) {
            // Subtraction binds before XOR, so each step is (31 * result) ^ hash; bounds hashing
            // to 3 and 5 give 31 ^ 3 = 28, then 868 ^ 5 = 865.
            result = (result << 5) - result ^ (hashables[i] == null ? 0 : hashables[i].hashCode());
        }
        return result;
    }

    public Range(T lower, T upper) {
        this.lower = lower;
        this.upper = upper;
        // Equal bounds are allowed; a null lower bound fails here with a NullPointerException from
        // compareTo.
        if (this.lower.compareTo(this.upper) > 0) {
            throw new IllegalArgumentException("lower must be less than or equal to upper");
        }
    }

    /**
     * For [0, 10], -3 gives 0, 15 gives 10 and 4 is returned unchanged.
     */
    public T clamp(T value) {
        if (value.compareTo(lower) < 0) {
            return lower;
        } else {
            return value.compareTo(upper) > 0 ? upper : value;
        }
    }

    public boolean contains(T value) {
        boolean atLeastLower = value.compareTo(lower) >= 0;
        boolean atMostUpper = value.compareTo(upper) <=0;
        return atLeastLower && atMostUpper;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        if (obj instanceof Range) {
            Range range = (Range) obj;
            return this.lower.equals(range.lower) && this.upper.equals(range.upper);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return String.format("[%s, %s]", lower, upper);
    }
}
