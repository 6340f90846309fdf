/*
 * Supplies the binding for KnowledgeBaseArticleFragment: bind creates a
 * KnowledgeBaseArticleFragment_ViewBinding, which finds the fragment's views in source and later
 * clears them through unbind.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

@SuppressWarnings("unchecked")
public final class KnowledgeBaseArticleFragment_ViewBinder implements ViewBinder<com.selnenia.kace.k1mobile.fragments.servicedesk.KnowledgeBaseArticleFragment> {
	@Override
	public Unbinder bind(Finder finder, com.selnenia.kace.k1mobile.fragments.servicedesk.KnowledgeBaseArticleFragment target, Object source) {
		return new KnowledgeBaseArticleFragment_ViewBinding<>(target, finder, source);
	}
}
