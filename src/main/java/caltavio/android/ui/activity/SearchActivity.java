/*
 * Turns an incoming intent into a grid navigation without showing anything itself. It reads either
 * a picked suggestion from DataStoreService, using the key and position in the data path, or the
 * typed query. It wraps that as a NavigationItemResultData, stores the search, sends a tracking
 * event, starts the grid screen and finishes. Intent data is checked before the action, so an
 * intent that carries both is read as a suggestion.
 */
package caltavio.android.ui.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import caltavio.android.model.SearchTerm;
import caltavio.android.model.Suggestion;
import caltavio.android.model.VmObject;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.DataStoreService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.persistence.PersistenceService;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DomainConverter;
import caltavio.android.util.StringUtils;
import caltavio.android.view.SearchBaseActivityView;

/**
 * Searchable activity of the SearchViews (ACTION_SEARCH with SearchManager.QUERY) and target of a
 * chosen suggestion row, whose data is /&lt;DataStoreService key&gt;/&lt;position&gt; (see
 * SuggestionsContract). It stores the search, opens the item grid for it and finishes.
 */
public class SearchActivity extends Activity implements SearchBaseActivityView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        VmObject search = null;
        // This is the default label; only the suggestion path replaces it.
        String trackingLabel = "search";

        final Uri data = intent.getData();
        if (data != null) {
            // The provider stored the suggestion list under the key when it built the cursor
            final List<String> segments = data.getPathSegments();
            // A path of any other length leaves search null, so nothing opens. For example,
            // /1234/2 reads the list stored under key 1234 and asks for position 2. A non-numeric
            // segment throws NumberFormatException from parseLong or parseInt.
            if (segments.size() == 2) {
                @SuppressWarnings("unchecked")
                final List<VmObject> suggestions = (List<VmObject>) DataStoreService.get(Long.parseLong(segments.get(0)));
                search = ArrayUtils.getItemOrNull(suggestions, Integer.parseInt(segments.get(1)));
                trackingLabel = "itemResultSuggestion";
            }
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = StringUtils.trim(intent.getStringExtra(SearchManager.QUERY));
            // Only a query that passes the non-empty check becomes a SearchTerm; otherwise search
            // stays null.
            if (StringUtils.isNotEmptyOrNull(query)) {
                search = new SearchTerm(query);
            }
        }

        final NavigationItemResultData navData;
        // Suggestion is tested first. A picked suggestion opens its category, and a typed term
        // opens a result for its title. Any other VmObject, or null, gives no navigation.
        if (search instanceof Suggestion) {
            navData = new NavigationItemResultData(DomainConverter.asCategory(search));
        } else if (search instanceof SearchTerm) {
            navData = new NavigationItemResultData(search.getTitle());
        } else {
            navData = null;
        }

        if (navData != null) {
            // Storing and tracking happen only when there is somewhere to navigate.
            PersistenceService.getInstance().addSearchAsync(search);
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemResult").setLabel(trackingLabel));
            startActivity(NavigationHelper.buildIntentNavigation(this, NavigationHelper.getGridActivityClass(this), navData,
                    NavigationHelper.getNavigationReferrerView(intent), ColorizeService.getDefault()));
        }
        // The activity finishes even when nothing was started, so it never stays on screen.
        finish();
    }
}
