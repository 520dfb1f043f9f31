/*
 * Carries the result of a category-tree search: the matched category, a list of parent categories,
 * and the path to the match as child indices. It writes these to an Android Parcel and rebuilds
 * them through CREATOR. Both lists stay null until their first add.
 */
package caltavio.android.util.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.model.Category;

public class CategorySearchReference implements Parcelable
{
    private Category category;

    private List<Category> listOfParentCategories;
    
    /**
     * The search appends indices innermost first, so a match at top-level index 2, then child 0,
     * is stored as [0, 2].
     */
    private List<Integer> positionOfCategoy;

    public Category getCategory()
    {
        return category;
    }

    public void setCategory(Category category)
    {
        this.category = category;
    }

    public List<Integer> getPositionOfCategoy()
    {
        return positionOfCategoy;
    }

    public void addToPositionOfCategoy(Integer position)
    {
        if (positionOfCategoy == null)
        {
            positionOfCategoy = new ArrayList<>();
        }
        positionOfCategoy.add(position);
    }
    
    public List<Category> getListOfParentCategories()
    {
        return listOfParentCategories;
    }

    public void addToListOfParentCategories(Category categoryToAdd)
    {
        if (listOfParentCategories == null)
        {
            listOfParentCategories = new ArrayList<>();
        }
        this.listOfParentCategories.add(categoryToAdd);
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Fields are written in the same order that the Parcel constructor reads them, so
        // reordering either side breaks unparcelling.
        dest.writeParcelable(this.category, flags);
        dest.writeTypedList(this.listOfParentCategories);
        dest.writeList(this.positionOfCategoy);
    }

    public CategorySearchReference()
    {
    }

    protected CategorySearchReference(Parcel in)
    {
        this.category = in.readParcelable(Category.class.getClassLoader());
        this.listOfParentCategories = in.createTypedArrayList(Category.CREATOR);
        // readList fills an existing list, so the list is created here first. An object that never
        // had a position comes back with an empty list rather than null.
        this.positionOfCategoy = new ArrayList<Integer>();
        in.readList(this.positionOfCategoy, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<CategorySearchReference> CREATOR = new Parcelable.Creator<CategorySearchReference>()
    {
        @Override
        public CategorySearchReference createFromParcel(Parcel source)
        {
            return new CategorySearchReference(source);
        }

        @Override
        public CategorySearchReference[] newArray(int size)
        {
            return new CategorySearchReference[size];
        }
    };
}
