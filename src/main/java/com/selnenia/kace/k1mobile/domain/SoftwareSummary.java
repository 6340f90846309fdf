package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

/**
 * Domain class containing a summary of a software item such as Id, name, version and publisher.
 */
public class SoftwareSummary extends NamedEntity implements Serializable 
{
    /**
     * Serial version UID. 
     */
    private static final long serialVersionUID = 1L;

    /**
     * The version and publisher strings may be null when the server leaves them out.
     */
    public String version; // Type: String; Version of the software item.
    public String publisher; // Type: String; Publisher of the software item.
}
