package com.selnenia.kace.k1mobile.domain;

import java.io.Serializable;

/**
 *
 * This class tracks statistics for the knowledge base.
 *
 */
public class KnowledgeBaseStatistics implements Serializable {

    /**
     * Fixes the serialized form of this class.
     */
    private static final long serialVersionUID = 1L;
    
	/** The count of articles. */
    public Long mArticleCount;
}
