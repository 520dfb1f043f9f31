/*
 * Drives the home screen's data flow for a fragment whose concrete layout comes from a subclass.
 * On attach it creates a presenter and forwards lifecycle calls to it. loadData asks the presenter
 * for home data, and the presenter answers through showData or showErrorMessage. showData stores
 * each result in a field chosen by its API method, then calls populateData once home content
 * exists and registers the device ID with Appboy once it is known. The mIsWaitingData flag links
 * these steps: it is set when a request starts and cleared when home content or an error arrives.
 */
package caltavio.android.new_app.NewHome.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appboy.Appboy;
import com.appboy.AppboyUser;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import caltavio.android.constants.API;
import caltavio.android.model.ImprintContent;
import caltavio.android.model.Item;
import caltavio.android.model.VmDeviceDataResult;
import caltavio.android.model.VmObject;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmCategoryTreeResult;
import caltavio.android.model.api.VmHomeResult;
import caltavio.android.model.api.VmImprintResult;
import caltavio.android.model.api.VmListResult;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.util.StringUtils;

public abstract class NewHomeFragment extends Fragment implements NewHomeFragmentView {

    public static final String TAG = "HOME";

    public interface WidgetEvent {
        void onItemClick(int position, VmObject data);
        void onDebugOptionClick(int action);
    }

    protected VmHomeResult mHomeData;
    protected List<Item> mHomeFavoriteItems;
    protected ImprintContent[] mImprintContent;
    protected FrameLayout search_button;

    protected int mMaleTabPosition;
    protected int mFemaleTabPosition;
    protected Long deviceId;

    /**
     * The context argument is not read, and each call returns a new NewHomeFragmentMobileImpl.
     */
    public static NewHomeFragment newInstance(Context context) {
        return new NewHomeFragmentMobileImpl();
    }

    /**
     * True while a home-data request is outstanding, so loadData does not send a second one;
     * showData clears it only once home content is held, and showErrorMessage always clears it.
     */
    protected final AtomicBoolean mIsWaitingData = new AtomicBoolean(false);

    @Override
    public void onStart() {
        super.onStart();
    }

    protected NewHomeFragmentPresenter newHomeFragmentPresenter;

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        // The presenter is built here so that it exists before onCreate, onResume and the other
        // forwarded callbacks, which Android calls after onAttach; each attach replaces the
        // previous presenter.
        newHomeFragmentPresenter = new NewHomeFragmentPresenterImpl(this);
        newHomeFragmentPresenter.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        newHomeFragmentPresenter.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newHomeFragmentPresenter.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        newHomeFragmentPresenter.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        newHomeFragmentPresenter.onDestroy();
    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void loadData() {
        if (!mIsWaitingData.get()) {
            newHomeFragmentPresenter.getHomeData();
            mIsWaitingData.set(true);
        }
    }

    protected final void sendIntentNavigation(NavigationData data, Class<?> receptor) {
        Intent intent = NavigationHelper.buildIntentNavigation(getContext(), receptor, data, "Home");
        this.startActivity(intent);
    }


    @Override
    public void showData(List<VmBaseResult> data) {
        // Results accumulate in fields across calls, so a later batch holding only favorite items
        // still repopulates the screen when home content came earlier.
        for (VmBaseResult result : data) {
            // Result types: 3 imprint, 5 favorite items, 12 category tree, 17 device data, 18 home
            switch (result.getMethod()) {
                case API.GET_HOME_CONTENT:
                    mHomeData = (VmHomeResult) result;
                    break;
                case API.GET_ITEMS_BY_IDS:
                    VmListResult<Item> listResult = (VmListResult<Item>) result;
                    mHomeFavoriteItems = listResult.getItemsDownloaded();
                    break;

                case API.GET_IMPRINT:
                    VmImprintResult contentResult = (VmImprintResult) result;
                    mImprintContent = contentResult.getResult();
                    break;
                case API.GET_STRUCTURE:
                    VmCategoryTreeResult tree = (VmCategoryTreeResult) result;
                    mMaleTabPosition = tree.getMaleCategoryPosition();
                    mFemaleTabPosition = tree.getFemaleCategoryPosition();
                    break;
                case API.DEVICE_DATA:
                    VmDeviceDataResult deviceData = (VmDeviceDataResult) result;
                    // The value is read through its string form and parsed as a double before
                    // truncation, so a stored 1234.0 or "1234" both yield 1234L.
                    deviceId = Double.valueOf(deviceData.getDeviceData().get("deviceId").toString()).longValue();
                    break;
                default:
                    break;
            }

        }
        // Home content is the only result needed before drawing, so the favorites, imprint and tab
        // fields may still be null here.
        if (mHomeData != null) {
            mIsWaitingData.set(false);
            populateData();
        }

        if (deviceId != null) {
            updateAppBoyExternalId();
        }
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        mIsWaitingData.set(false);
        // A null or empty message falls back to the generic connection error dialog.
        if (StringUtils.isNotEmptyOrNull(errorMessage)) {
            Dialogs.showDialog(errorMessage, getActivity());
        } else {
            Dialogs.showConnectionErrorDialog(getActivity());
        }
    }

    @Override
    public void updateAppBoyExternalId() {
        // The ID is saved to preferences on every attempt, but the done flag is set only when the
        // user ID returned by changeUser equals the device ID, so a mismatch leads to another
        // attempt on a later showData call.
        if (!PreferencesService.get(getContext()).appBoyExternalIdAlreadySet()) {
            AppboyUser appboyUser = Appboy.getInstance(getContext()).changeUser(deviceId.toString());
            PreferencesService.get(getContext()).setAppBoyExternalId(deviceId.toString());
            if (appboyUser.getUserId().equals(deviceId.toString())) {
                PreferencesService.get(getContext()).sethaveSetAppBoyExternalId(true);
            }
        }
    }

    public NewHomeFragmentPresenter getNewHomeFragmentPresenter (){
        return  newHomeFragmentPresenter;
    }
}
