/*
 * An empty interface that adds no methods to the types that implement it.
 */
package caltavio.android.view;

public interface SearchBaseActivityView
{
}
