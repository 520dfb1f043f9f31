/*
 * Shows an item's shipping cost, description and payment types in an extra-info layout. The item
 * is passed as a Parcelable argument, read in onCreate, and its fields are written into the views
 * in onCreateView. A single payment type appears as text with HTML line breaks replaced, several
 * appear in a grid through PaymentTypesAdapter, and none hides the payment section.
 */
package caltavio.android.ui.fragment.itemdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.PaymentType;
import caltavio.android.ui.adapter.PaymentTypesAdapter;
import caltavio.android.ui.widget.FullyExpandedGridView;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.L;
import caltavio.android.util.UiUtil;

public class ItemDetailMoreInfoFragment extends Fragment {

    public static final String EXTRA_ITEM = "_ITEMS";
    public Item item;

    TextView shippingCost;
    TextView paymentDetails;
    TextView description;

    FullyExpandedGridView gridView;
    View paymentLayout;

    public static ItemDetailMoreInfoFragment newInstance(Item item) {
        ItemDetailMoreInfoFragment fragment = new ItemDetailMoreInfoFragment();
        Bundle args = new Bundle();

        args.putParcelable(EXTRA_ITEM, item);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView reads this item's fields without a null check, so the argument must be
        // present.
        this.item = (Item) getArguments().getParcelable(EXTRA_ITEM);

        // Logs the title, or a placeholder when the item is missing.
        L.d(item != null ? item.getTitle() : " test");


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.new_item_detail_extra_info_layout, container, false);

        shippingCost = (TextView) view.findViewById(R.id.detail_shipping);
        paymentDetails = (TextView) view.findViewById(R.id.detail_paymenttypes_text);
        description = (TextView) view.findViewById(R.id.detail_description);
        gridView = (FullyExpandedGridView) view.findViewById(R.id.detail_paymenttypes_grid);
        paymentLayout = view.findViewById(R.id.detail_paymenttypes_layout);

        // The views are looked up first because each setter checks its view for null before
        // writing.
        setShippingCost(item.getShippingCosts());
        setPaymentTypes(item.getPaymentTypes());
        setDescription(item.getDescription());

        return view;
    }

    private void setShippingCost(String shippingCostText)
    {
        if (shippingCost != null)
        {
            shippingCost.setText(shippingCostText);
        }


    }

    private void setDescription(String descriptionText)
    {

        if (description != null)
        {

            description.setText(descriptionText);

        }


    }

    private void setPaymentTypes(PaymentType[] paymentTypes)
    {
        if (paymentLayout != null)
        {
            // A count of 0 hides the whole payment section instead of showing an empty one.
            int size = ArrayUtils.size(paymentTypes);

            if (size > 0)
            {
                // One type is shown as plain text, its title passed through
                // UiUtil.replaceHtmlNewLine.
                if (size == 1)
                {
                    paymentDetails.setText(UiUtil.replaceHtmlNewLine(paymentTypes[0].getTitle()));
                }
                else
                {
                    // Several types are shown in the grid; the adapter receives the array after it
                    // is attached to the grid.
                    gridView.setExpanded(true);

                    PaymentTypesAdapter adapter = new PaymentTypesAdapter(getContext());
                    gridView.setAdapter(adapter);
                    adapter.setData(paymentTypes);
                }
            }
            else
            {
                paymentLayout.setVisibility(View.GONE);
            }
        }
    }


}
