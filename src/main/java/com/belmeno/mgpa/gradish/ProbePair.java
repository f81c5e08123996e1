/*
 * Holds two arbitrary objects, either possibly null, in an immutable pair with value equality, so
 * pairs can serve as hash-map keys or set elements. Pairs are built only through of(), since the
 * constructor is private.
 */
package com.belmeno.mgpa.gradish;

public final class ProbePair {

    private final Object first;
    private final Object second;

    private ProbePair(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }

    public static ProbePair of(final Object first, final Object second) {
        return new ProbePair(first, second);
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Exact class comparison; the class is final, so no subclass can reach this check.
        if (ProbePair.class != object.getClass()) {
            return false;
        }
        final ProbePair other = (ProbePair) object;
        // A null element equals only another null element; otherwise the element's own equals
        // decides.
        if (this.first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!this.first.equals(other.first)) {
            return false;
        }
        if (this.second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!this.second.equals(other.second)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null elements count as 0, matching equals; a pair of two nulls hashes to 31 * (31 * 1 +
        // 0) + 0 = 961.
        result = prime * result + (this.first == null ? 0 : this.first.hashCode());
        result = prime * result + (this.second == null ? 0 : this.second.hashCode());
        return result;
    }

    public Object first() {
        return this.first;
    }

    public Object second() {
        return this.second;
    }

    @Override
    public String toString() {
        return "first = " + this.first + " , second = " + this.second;
    }

}
