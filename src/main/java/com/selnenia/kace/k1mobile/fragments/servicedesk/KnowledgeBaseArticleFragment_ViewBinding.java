/*
 * Connects KnowledgeBaseArticleFragment's view fields to the views in its inflated layout and
 * releases them again. The constructor fills each field from source by resource id, checking the
 * view's type, and unbind sets the same fields back to null. unbind may be called only once per
 * binding.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class KnowledgeBaseArticleFragment_ViewBinding<T extends KnowledgeBaseArticleFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required: a missing id or a view of another type makes findRequiredViewAsType
   * throw, and the quoted field name in the message identifies which binding broke.
   */
  public KnowledgeBaseArticleFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mTitle = finder.findRequiredViewAsType(source, R.id.kbName, "field 'mTitle'", ValueItemView.class);
    target.mArticleID = finder.findRequiredViewAsType(source, R.id.kbArticleId, "field 'mArticleID'", ValueItemView.class);
    target.mImportance = finder.findRequiredViewAsType(source, R.id.kbImportance, "field 'mImportance'", ValueItemView.class);
    target.mCategory = finder.findRequiredViewAsType(source, R.id.kbCategory, "field 'mCategory'", ValueItemView.class);
    target.mPlatform = finder.findRequiredViewAsType(source, R.id.kbPlatform, "field 'mPlatform'", ValueItemView.class);
    target.mCreated = finder.findRequiredViewAsType(source, R.id.kbCreated, "field 'mCreated'", ValueItemView.class);
    target.mModified = finder.findRequiredViewAsType(source, R.id.kbModified, "field 'mModified'", ValueItemView.class);
    target.mNote = finder.findRequiredViewAsType(source, R.id.kbNote, "field 'mNote'", WebView.class);
    target.mAttachmentsTitle = finder.findRequiredViewAsType(source, R.id.attachmentTitle, "field 'mAttachmentsTitle'", TextView.class);
    target.mArticleAttachments = finder.findRequiredViewAsType(source, R.id.articleAttachments, "field 'mArticleAttachments'", RelativeLayout.class);
    target.mScroll = finder.findRequiredViewAsType(source, R.id.scroll, "field 'mScroll'", ScrollView.class);
  }

  /**
   * Nulls the fields so the fragment holds no views after its view is gone. target is cleared
   * last, so a second call throws IllegalStateException.
   */
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.mArticleID = null;
    target.mImportance = null;
    target.mCategory = null;
    target.mPlatform = null;
    target.mCreated = null;
    target.mModified = null;
    target.mNote = null;
    target.mAttachmentsTitle = null;
    target.mArticleAttachments = null;
    target.mScroll = null;

    this.target = null;
  }
}
