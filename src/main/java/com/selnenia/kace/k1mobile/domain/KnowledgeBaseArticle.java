package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;
import java.util.List;

/**
 * This class captures detailed information for a Knowledge Base Article.
 *
 */
public class KnowledgeBaseArticle extends NamedEntity implements Serializable{

    /**
     * Fixes the serialized form of this class.
     */
    private static final long serialVersionUID = 1L;

    /** The human-readable article ID for this article. */
    public String articleID;

    /** The article category for this article. */
    public String category;

    /** The platform associated with this article. */
    public String platform;

    /** Importance ranking for this article. */
    public String importance;

    /** The title of this article. */
    public String title;

    /** The body of the article. */
    public String note;

    /** The creation date. */
    public String created;

    /** The last modified date. */
    public String modified;

    /** The list of attachments for this article. */
    public List<KnowledgeBaseAttachment> attachments;
}
