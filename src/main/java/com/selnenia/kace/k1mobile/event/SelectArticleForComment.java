package com.selnenia.kace.k1mobile.event;

/**
 * Select Article for comment event carrying the kb article comment for the ticket comment fragment.
 */
public class SelectArticleForComment
{
	/**
	 * Holds the text for the ticket comment field; it may be null if the constructor was given
	 * null.
	 */
	private String mKbArticleComment;

	public SelectArticleForComment(String kbArticleComment)
	{
		mKbArticleComment = kbArticleComment;
	}

	public String getKbArticleComment()
	{
		return mKbArticleComment;
	}

	public void setKbArticleComment(String KbArticleComment)
	{
		mKbArticleComment = KbArticleComment;
	}
}
