/*
 * Connects a knowledge base article holder to its row views. The constructor looks up three
 * required text views in the source and stores them in the holder's title, category and platform
 * fields. unbind clears those fields and then drops the target, so the holder no longer references
 * the row.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class KnowledgeBaseArticleListFragment$KnowledgeBaseArticleHolder_ViewBinding<T extends KnowledgeBaseArticleListFragment.KnowledgeBaseArticleHolder> implements Unbinder {
  protected T target;

  public KnowledgeBaseArticleListFragment$KnowledgeBaseArticleHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.title = finder.findRequiredViewAsType(source, R.id.kbTitle, "field 'title'", TextView.class);
    target.category = finder.findRequiredViewAsType(source, R.id.kbCategory, "field 'category'", TextView.class);
    target.platform = finder.findRequiredViewAsType(source, R.id.kbPlatform, "field 'platform'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call finds the target already null and throws, so each binding can be
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.category = null;
    target.platform = null;

    this.target = null;
  }
}
