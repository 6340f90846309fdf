package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

/**
 * An envelope for paginated knowledge base article summaries.
 */
public class KnowledgeBaseArticleSummary_Paged extends PaginatedResult<KnowledgeBaseArticleSummary> implements Serializable {
    /**
     * Fixes the serialized form of this page type.
     */
    private static final long serialVersionUID = 1L;
}
