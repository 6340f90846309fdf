/*
 * Creates the binding for one knowledge base article row: bind passes the holder, the view finder
 * and the row view to the binding constructor, which fills the holder's three text fields at once.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class KnowledgeBaseArticleListFragment$KnowledgeBaseArticleHolder_ViewBinder implements ViewBinder<KnowledgeBaseArticleListFragment.KnowledgeBaseArticleHolder> {
  @Override
  public Unbinder bind(Finder finder, KnowledgeBaseArticleListFragment.KnowledgeBaseArticleHolder target, Object source) {
    return new KnowledgeBaseArticleListFragment$KnowledgeBaseArticleHolder_ViewBinding<>(target, finder, source);
  }
}
