/*
 * Shows imprint and terms pages as tabs, filled from a single request. The activity registers with
 * RequestServiceUiHelper and forwards its own lifecycle calls to it, and getContent sends the
 * imprint request when a network is available. The helper answers through handleDataFromRequest,
 * which builds ViewPagerAdapter so that each returned ImprintContent becomes one
 * ImprintAndDataProtectionFragment tab, or through handleErrorOnRequest, which shows a dialog. The
 * progress bar is shown while the request is pending and hidden on success, on error and when
 * there is no network.
 */
package caltavio.android.new_app.tcandimprint;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

import caltavio.android.R;
import caltavio.android.constants.API;
import caltavio.android.model.ImprintContent;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmImprintResult;
import caltavio.android.new_app.NewHome.activity.AppCompatAbstractBaseActivity;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.util.NetUtils;

public class ImprintDataProtectionActivity extends AppCompatAbstractBaseActivity
          implements RequestServiceUiHelper.Receiver {

     private RequestServiceUiHelper mRequestServiceHelper;

     TabLayout tabLayout;
     ViewPager viewPager;
     ViewPagerAdapter viewPagerAdapter;
     ProgressBar progressBar;

     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          initialize(R.layout.activity_imprint_tc);
          // Inicializando o RequestServiceUiHelper
          mRequestServiceHelper = new RequestServiceUiHelper(this);
          // The helper receives the saved state and this receiver before any request is sent.
          mRequestServiceHelper.onCreate(savedInstanceState);
          mRequestServiceHelper.onAttach(this);

          // getContent must come after the helper setup above because it sends through
          // mRequestServiceHelper, and it also needs progressBar, which bindViews assigns.
          getContent();

     }
     @Override
     protected void onResume() {
          super.onResume();
          // Keeps the helper's lifecycle in step with the activity's.
          mRequestServiceHelper.onResume();
     }

     @Override
     public void onDestroy() {
          super.onDestroy();
          mRequestServiceHelper.onDestroy();
     }

     @Override
     protected void bindViews() {
            tabLayout=(TabLayout) findViewById(R.id.pager_tabs);
            viewPager=(ViewPager)findViewById(R.id.pager);
            // Tabs are linked to the pager before any adapter exists; they fill in once
            // handleDataFromRequest sets the adapter.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setBackgroundColor(getCurrentThemeColor());
            progressBar=(ProgressBar)findViewById(R.id.progressBar);
            bindNavigationMenu(R.id.drawer_layout,navigationView,null);
     }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
          // Returning false keeps this screen from showing an options menu.
          return false;
     }

     @Override
     public void handleErrorOnRequest(String message) {
          progressBar.setVisibility(View.GONE);
          Dialogs.showDialog(message,this);
     }

     @Override
     public void handleDataFromRequest(List<VmBaseResult> results) {
          progressBar.setVisibility(View.GONE);
          // Only GET_IMPRINT results are used; results for other methods are skipped.
          for (VmBaseResult result : results) {
               switch (result.getMethod()) {
                    case API.GET_IMPRINT:
                         VmImprintResult contentResult =(VmImprintResult)result;
                         // The adapter is built from the result's array. A null array gives zero
                         // pages.
                         viewPagerAdapter=new ViewPagerAdapter(getSupportFragmentManager(), contentResult.getResult());
                         viewPager.setAdapter(viewPagerAdapter);
                         viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                             @Override
                             public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                             }

                             @Override
                             public void onPageScrollStateChanged(int state) {

                             }

                             // position is the 0-based tab index, so moving to the second tab
                             // sends "Option_1" to click tracking and "option1" to event tracking.
                             @Override
                             public void onPageSelected(int position) {
                                 // track user navigation on tabs
                                 ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                                         .setType("Click")
                                         .setCategory("Navigated")
                                         .setDetail("Terms_Button")
                                         .setArea("Top_Page_Options")
                                         .setSubArea("Option_"+position)
                                         .setCurrentView("Terms")
                                         .setTime(System.currentTimeMillis()));
                                 TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("option"+position).setLabel("termsAndConditions"));
                             }
                         });
                         break;
                    default:
                         break;
               }
          }
     }

     @Override
     public void refreshData() {

     }

     @Override
    protected String getToolBarTitle() {
        return getResources().getString(R.string.translations_app_share_termsandconditions);
    }

    @Override
    protected void refreshNavigationItems() {
        Menu navMenu=navigationView.getMenu();
        // Marks the terms item as checked in the navigation drawer.
        navMenu.findItem(R.id.main_nav_terms).setChecked(true);
    }

     @Override
     public String getAnalyticsLabel() {
          return null;
     }

     public void getContent(){
          // The bar is shown before the network check; the offline branch and both response
          // handlers hide it again.
          progressBar.setVisibility(View.VISIBLE);
          if (NetUtils.isNetworkConnected(this)) {
               // Solicitando dados ao servico de Request
               Request request = Request.newBuilder()
                                      .withImprintContent().build();
               mRequestServiceHelper.sendRequest(request);
          } else {
               progressBar.setVisibility(View.GONE);
               Dialogs.showErrorNoNetworkDialog(this);
          }
     }

     public class ViewPagerAdapter extends FragmentStatePagerAdapter {
          ImprintContent[] imprintContents;
          public ViewPagerAdapter(FragmentManager fm, ImprintContent[] imprintContents) {
               super(fm);
               this.imprintContents=imprintContents;
          }

          @Override
          public Fragment getItem(int position) {
               // A new fragment is made for each position, with its content carried in the
               // arguments so it can be rebuilt after the pager discards it.
               return ImprintAndDataProtectionFragment.newInstance(imprintContents[position]);
          }

          @Override
          public int getCount() {
               // A null array yields no pages, so getItem and getPageTitle are never asked for an
               // index.
               return imprintContents==null?0:imprintContents.length;
          }

          @Override
          public CharSequence getPageTitle(int position) {
               // Each tab is labelled with the title of its own content entry.
               return imprintContents[position].getTitle();
          }
     }

     @Override
     public String getPageType() {
          return null;
     }
     @Override
     public String getItemId() {
          return null;
     }
     @Override
     public String getTagSet() {
          return null;
     }
     @Override
     public String getSortType() {
          return null;
     }
}
