/*
 * Model side of the subcategory contract; it holds no state and each of its lifecycle callbacks is
 * empty, so it loads nothing. The presenter creates one when it is constructed.
 */
package caltavio.android.new_app.NewSubCategories;

import android.content.Context;
import android.os.Bundle;

public class SubCategoriesModel implements SubCategoriesMVP.Model {

    @Override
    public void onAttach(Context context) {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {

    }
}
