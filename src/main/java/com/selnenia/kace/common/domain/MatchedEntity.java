/*
 * Extends a named entity with one extra string, matched, and keeps equality, hashing and cloning
 * consistent by folding that field into each result the parent computes.
 */
package com.selnenia.kace.common.domain;

/**
 * Named entity with an additional matched string.
 */
public class MatchedEntity extends NamedEntity {

    private static final long serialVersionUID = 1L;
    public String matched;

    @Override
    public boolean equals(Object object) {
        boolean equals = (this == object);
        if(!equals && object != null && object.getClass() == this.getClass()){
            MatchedEntity other = (MatchedEntity)object;
            // Two instances are equal only when the inherited fields match and their matched
            // strings compare equal through objectsEqual.
            equals = (super.equals(object) && objectsEqual(matched, other.matched));
        }
        return equals;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + objectHash(matched);

        return result;
    }

    @Override
    public Object clone() {
        MatchedEntity result = (MatchedEntity) super.clone();
        // The parent clone copies the inherited fields first, so only the matched string is copied
        // here.
        result.matched = objectClone(matched);
        return result;
    }
}
