package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

/**
 * This class captures detailed information for a license.
 *
 */
public class License extends NamedEntity implements Serializable {
    /**
     * Fixes the serialized form of this class.
     */
    private static final long serialVersionUID = 1L;
    
    /** The number of copies of this license. */
    public Long numberCopies;
}
