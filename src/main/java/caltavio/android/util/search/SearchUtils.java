package caltavio.android.util.search;

import java.util.Arrays;

import caltavio.android.model.Category;

public class SearchUtils
{
    /**
     * Searches each top-level tree in order and stops at the first match. With no match, category
     * and positions stay null.
     */
    public static CategorySearchReference searchArrayOfCategoriesFromTagIDs(Category[] arrayOfCategory,
            Category findThisCategory)
    {
        CategorySearchReference categorySearchReference = new CategorySearchReference();
        Category selectThisCategory = null;

        for (int i = 0; i < arrayOfCategory.length; i++)
        {
            selectThisCategory = searchCategoryUsingTagID(arrayOfCategory[i], findThisCategory,
                    categorySearchReference);

            if (selectThisCategory != null)
            {
                // The top-level index is appended last, after the recursive calls have added the
                // deeper ones. Example: a match at roots[2] → sub[1] → sub[0] gives positions [0,
                // 1, 2].
                categorySearchReference.addToPositionOfCategoy(i);
                categorySearchReference.setCategory(selectThisCategory);
                break;
            }
        }

        return categorySearchReference;
    }

    /**
     * Recursively search the given category.
     * 
     * @param possiblyThisCategory
     *        categrory to search for a specific tag wherever it may be
     *        in the tree.
     * @param findThisCategory
     *        search the given category tree using the tag ids of this object.
     * @param categorySearchReference
     *        collects the positions of the categories on the path to the
     *        category whose tagset contains one of the tag ids of
     *        findThisCategory.
     * @return the matching category, or null if none matches.
     */
    public static Category searchCategoryUsingTagID(Category possiblyThisCategory, Category findThisCategory,
            CategorySearchReference categorySearchReference)
    {
        int size = 0;
        // check tag-id from findThisCategory object.
        for (int c = 0; c < findThisCategory.getTagSet().length; c++)
        {
            // A category's own tags are checked before its children, so a matching parent wins
            // over any matching descendant.
            boolean exists = contains(possiblyThisCategory.getTagSet(),
                    findThisCategory.getTagSet()[c]);

            if (exists)
            {
                return possiblyThisCategory;
            }
        }
        // check if category has sub categories.
        if (possiblyThisCategory.getSubcategories() != null)
        {
            size = possiblyThisCategory.getSubcategories().length;
            for (int i = 0; i < size; i++)
            {
                Category selectThisCategory = searchCategoryUsingTagID(
                        possiblyThisCategory.getSubcategories()[i],
                        findThisCategory,
                        categorySearchReference);

                if (selectThisCategory != null)
                {
                    // Added only on the way back from a hit, so branches that failed leave no
                    // entries.
                    categorySearchReference.addToPositionOfCategoy(i);
                    return selectThisCategory;
                }
            }
        }

        return null;
    }

    /**
     * Sorts the given array in place and searches it with a binary search.
     * 
     * @param array
     *        of integers.
     * @param key
     *        the integer to check if it exist on the array.
     * @return true if the array contains given key.
     */
    public static boolean contains(int[] array, int key)
    {
        if (array != null)
        {
            // binarySearch needs sorted input and gives undefined results otherwise. The caller's
            // array, such as a category's tag set, stays sorted afterwards.
            Arrays.sort(array);

            if (Arrays.binarySearch(array, key) >= 0)
            {
                return true;
            }
        }

        return false;
    }

    public static CategorySearchReference searchArrayOfCategoriesFromTitle(Category[] arrayOfCategory, String findThisTitle)
    {
        CategorySearchReference categorySearchReference = new CategorySearchReference();
        Category selectThisCategory = null;

        for (int i = 0; i < arrayOfCategory.length; i++)
        {
            selectThisCategory = searchCategoryUsingTitle(arrayOfCategory[i], findThisTitle,
                    categorySearchReference);

            if (selectThisCategory != null)
            {
                categorySearchReference.addToPositionOfCategoy(i);
                categorySearchReference.setCategory(selectThisCategory);
                break;
            }
        }

        return categorySearchReference;
    }

    public static Category searchCategoryUsingTitle(Category possiblyThisCategory, String findThisTitle,
            CategorySearchReference categorySearchReference)
    {
        int size = 0;
        // compare findThisTitle with the lower-cased category title.
        if (findThisTitle.equals(possiblyThisCategory.getTitle().toLowerCase()) == false)
        {
            // check if category has sub categories.
            if (possiblyThisCategory.getSubcategories() != null)
            {
                size = possiblyThisCategory.getSubcategories().length;
                for (int i = 0; i < size; i++)
                {
                    Category selectThisCategory = searchCategoryUsingTitle(
                            possiblyThisCategory.getSubcategories()[i],
                            findThisTitle,
                            categorySearchReference);

                    if (selectThisCategory != null)
                    {
                        categorySearchReference.addToPositionOfCategoy(i);
                        return selectThisCategory;
                    }
                }
            }
        }
        else
        {
            return possiblyThisCategory;
        }

        return null;
    }
}
