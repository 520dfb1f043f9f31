/*
 * Base home screen fragment that loads the category tree and imprint content through a
 * HomeFragmentPresenter and hands them to a tablet or phone subclass for display. The presenter is
 * built in onAttach, and lifecycle callbacks such as onCreate, onResume, onDetach and onDestroy
 * are forwarded to it, so onAttach must run before anything else touches homePresenter. A request
 * is started by clearAndLoadData or loadData, and results come in through the HomeView methods
 * showData and showErrorMessage. mIsWaitingData stops a second request while one is pending, and
 * populateData, supplied by the subclass, draws whatever data is present.
 */
package caltavio.android.ui.fragment.home;

import android.content.Context;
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

import caltavio.android.model.Category;
import caltavio.android.model.ImprintContent;
import caltavio.android.model.VmDeviceDataResult;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmCategoryTreeResult;
import caltavio.android.model.api.VmImprintResult;
import caltavio.android.presenter.HomeFragmentPresenter;
import caltavio.android.presenter.HomeFragmentPresenterImpl;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;
import caltavio.android.view.HomeView;

/**
 * Home.
 */
public abstract class HomeFragment extends Fragment implements HomeView {


    /**
     * True from the moment a request is sent until showData holds both the tree and the imprint
     * content, or until showErrorMessage runs; while true, loadData and clearAndLoadData send no
     * new request.
     */
    final protected AtomicBoolean mIsWaitingData = new AtomicBoolean(false);
    protected int                 mFemaleTabPosition;
    protected int                 mMaleTabPosition;
    public static final String TAG = "HOME";
    protected ImprintContent[]  mImprintContent;
    protected Category[]  mCategoriesTree;
    protected HomeListener        mCallBack;
    protected SearchListener        mSearchCallBack;
    protected HomeFragmentPresenter homePresenter;
    protected FrameLayout search_button;
    /**
     * Parsed from the device data result; while it is null no Appboy user change is attempted.
     */
    protected Long deviceId;

    /**
     * Creates a new home fragment.
     *
     * @param context context.
     * @return new instance.
     */
    public static HomeFragment newInstance(final Context context) {
        // Tablets get HomeFragmentTabletImpl and every other device HomeFragmentMobileImpl, as
        // decided by Utils.isTablet.
        return Utils.isTablet(context) ? new HomeFragmentTabletImpl() : new HomeFragmentMobileImpl();
    }

    @Override
    public final void onAttach(final Context activity) {
        super.onAttach(activity);
        // The presenter is created here because onAttach runs before onCreate, which already calls
        // homePresenter.onCreate.
        homePresenter = new HomeFragmentPresenterImpl(HomeFragment.this, getActivity());
        homePresenter.onAttach(activity);
        try {
            // The host activity has to implement both listener interfaces; otherwise attaching
            // fails with a ClassCastException naming the missing one.
            mCallBack = (HomeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HomeListener");
        }
        try {
            mSearchCallBack = (SearchListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SearchListener");
        }
    }



    @Override
    public final void onDetach() {
        super.onDetach();
        homePresenter.onDetach();
        // After detach both listeners point at the sDummyCallbacks instance of their interface, so
        // callbacks arriving later do not reach the old activity.
        mCallBack = HomeListener.sDummyCallbacks;
        mSearchCallBack = SearchListener.sDummyCallbacks;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        homePresenter.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        homePresenter.onResume();

        //Facebook Event
        TrackingService.facebookEventTracking(null, "fb_mobile_content_view");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        homePresenter.onDestroy();
    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Clears current data and refresh the view with loaded data.
     */
    public final void clearAndLoadData() {
        // Nulling both fields makes populateData show the empty state, the progress layout on
        // phones, until showData fills them again.
        mCategoriesTree = null;
        mImprintContent = null;
        if (! mIsWaitingData.get()) {
            homePresenter.getHomeData();
            mIsWaitingData.set(true);
        }
        populateData();
    }

    public void loadData(){
        if (! mIsWaitingData.get()) {
            homePresenter.getHomeData();
            mIsWaitingData.set(true);
        }
    }


    @Override
    public void showData(final List<VmBaseResult> baseResults) {
        // Each result is cast to the type matching its method number; method numbers not listed
        // here are ignored.
        for (VmBaseResult result : baseResults) {
            switch (result.getMethod()) {
                case 3:
                    VmImprintResult contentResult = (VmImprintResult) result;
                    mImprintContent = contentResult.getResult();

                    break;

                case 12:
                    VmCategoryTreeResult tree = (VmCategoryTreeResult) result;
                    mCategoriesTree = tree.getTree();

                    mMaleTabPosition = tree.getMaleCategoryPosition();
                    mFemaleTabPosition = tree.getFemaleCategoryPosition();
                    break;
                case 17:
                    VmDeviceDataResult deviceDataResult = (VmDeviceDataResult) result;
                    // The id is read through its string form as a double and truncated, so a value
                    // printed as 12345.0 becomes 12345L.
                    deviceId = Double.valueOf( (deviceDataResult.getDeviceData().get("deviceId").toString())).longValue();
                    break;
            }
        }
        // Display waits for both parts: a batch carrying only the tree leaves the request pending
        // and populateData is not run.
        if (mCategoriesTree != null && mImprintContent   != null) {
            mIsWaitingData.set(false);
            populateData();
            mCallBack.onDataReceived();
        }
        // This runs even while the tree or imprint is still missing, as long as some result has
        // set deviceId.
        if(deviceId != null)
            updateAppBoyExternalId();
    }

    @Override
    public void showErrorMessage(String errorMessage) {

        // Clearing the flag lets the next loadData retry; a blank or null message falls back to
        // the generic connection error dialog.
        mIsWaitingData.set(false);
        if (StringUtils.isNotEmptyOrNull(errorMessage)) {

            Dialogs.showDialog(errorMessage, getActivity());
        } else {
            Dialogs.showConnectionErrorDialog(getActivity());
        }
    }
    /*
    *   Updates AppBoy User External Id With Device Id
     */
    @Override
    public void  updateAppBoyExternalId(){

        // The stored flag is set only when Appboy reports the device id as its current user id, so
        // after a mismatch the change is tried again on the next call.
        if(!PreferencesService.get(getContext()).appBoyExternalIdAlreadySet()) {
            AppboyUser appBoy = Appboy.getInstance(getContext()).changeUser(deviceId.toString());
            PreferencesService.get(getContext()).setAppBoyExternalId(deviceId.toString());

            if(appBoy.getUserId().equals(deviceId.toString()))
                PreferencesService.get(getContext()).sethaveSetAppBoyExternalId(true);
        }
    }

}
