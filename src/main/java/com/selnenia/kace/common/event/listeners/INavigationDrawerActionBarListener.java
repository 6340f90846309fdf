package com.selnenia.kace.common.event.listeners;

/**
 * Listener interface to handle the visibility of the Navigation design pattern in ActionBar
 */
public interface INavigationDrawerActionBarListener {

    /**
     * Returns the current visibility status of the ActionBar Subtitle item.
     *
     * @return the current visibility status of the ActionBar Subtitle item whether it is invisible, visible or gone
     * see {@link android.view.View#setVisibility(int)} for visibility options.
     */
    public int getSubtitleVisibility();

    /**
     * Sets the visibility of the ActionBar subtitle item.
     *
     * @param visibility the visibility of the ActionBar subtitle item whether it is invisible, visible or gone
     *                   see {@link android.view.View#setVisibility(int)} for visibility options.
     */
    public void setSubtitleVisibility(int visibility);

    /**
     * Returns the title of the implementing Activity.
     *
     * @return text which must be displayed in the ActionBar when the navigation drawer is closed.
     */
    public CharSequence getActivityTitle();

    /**
     * Sets the main title with the given sequence of characters.
     *
     * @param title given sequence of characters that must be set to the application title in Action Bar.
     */
    public void setTitle(CharSequence title);
}
