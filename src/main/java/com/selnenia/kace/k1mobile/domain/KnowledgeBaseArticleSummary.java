package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.Entity;

import java.io.Serializable;

/**
 * This class captures summary information for a Knowledge Base Article.
 *
 */
public class KnowledgeBaseArticleSummary extends Entity implements Serializable {
	/**
	 * Fixes the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;

	public static String permissionId() {
		return "kbarticle";
	}

	/** Returns the ID to use for end user security checks. */
	public static String endUserPermissionId() {
		// Builds "kbarticle_USERPORTAL" from the base id, so the two ids stay in step.
		return permissionId() + "_USERPORTAL";
	}
	
	/** The title of the article. */
	public String title;

    /** The category associated with the KBA. */
	public String category;
	
	/** The platform associated with the KBA. */
	public String platform;
}
