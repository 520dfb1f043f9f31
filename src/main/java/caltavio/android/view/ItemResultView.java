/*
 * Extends UiLifecycle with setters for the current search query and for detail-layout visibility.
 */
package caltavio.android.view;

import caltavio.android.ui.fragment.UiLifecycle;

public interface ItemResultView extends UiLifecycle
{
    void setCurrentSearchQuery(String currentSearchText);
    
    void showDetailLayout(boolean visibility);
}
