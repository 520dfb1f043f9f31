/*
 * Shows a two-option gender picker with a confirm button and hands each user action to a
 * presenter. The presenter is built in onAttach from the host context, which must implement
 * GenderPreferenceListener, and its onStart is called from this fragment's onStart. The presenter
 * works back on the view through highlightGender, enableMainButton, the loading methods and
 * showMessage. A tap on a gender image reports that gender to the presenter. highlightGender both
 * restyles the two options and records the choice, which the confirm button later passes to
 * onGenderSavedPressed. Each tap also sends two tracking events, one before and one after the
 * presenter call.
 */
package caltavio.android.new_app.newPreference;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import caltavio.android.R;
import caltavio.android.model.enums.Gender;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.ToastBuilder;

public class GenderPreferenceFragment extends Fragment implements GenderPreferenceMVP.View {

  /**
   * Used by the host activity as the fragment manager tag to find an existing instance.
   */
  public static final String TAG = GenderPreferenceFragment.class.getName();
  public static final String BUNDLE_KEY_BUTTON_VALUE = "BUNDLE_KEY_BUTTON_VALUE";

  private LinearLayout femaleLinearLayout;
  private LinearLayout maleLinearLayout;
  private TextView femaleTextView;
  private TextView maleTextView;
  private Button positiveButton;
  private ProgressBar progressBar;

  private GenderPreferenceMVP.Presenter presenter;

  private Gender selectedGender;

  /**
   * The label goes into the arguments bundle, which the framework keeps across fragment
   * recreation, rather than into a field.
   */
  public static GenderPreferenceFragment newInstance(String buttonValue) {
    Bundle args = new Bundle();
    args.putString(BUNDLE_KEY_BUTTON_VALUE, buttonValue);

    GenderPreferenceFragment fragment = new GenderPreferenceFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // The host activity must implement GenderPreferenceListener, or this cast throws
    // ClassCastException.
    GenderPreferenceListener genderPreferenceListener = (GenderPreferenceListener) context;
    // Created here, before onCreateView, so the click listeners and the updateButtonText call
    // there have a presenter. Each attach makes a new presenter and a new interactor.
    presenter = new GenderPreferencePresenter(this, new GenderPreferenceInteractor(getContext()), genderPreferenceListener);
    presenter.onAttach();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.new_preference_gender_fragment_layout, container, false);

    // find views
    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    positiveButton = (Button) view.findViewById(R.id.positiveButton);
    positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // track button and pass the result of the selection to presenter
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Navigated")
                .setDetail("Next Item Button")
                .setArea("Gender Options")
                .setSubArea("Bottom ")
                .setCurrentView("PreferenceStartUpScreen")
                .setTime(System.currentTimeMillis()));

        // selectedGender stays null until highlightGender has run, so the value passed is whatever
        // was last highlighted, or null.
        presenter.onGenderSavedPressed(selectedGender);

        TrackingService.trackEvent(Tracking.acquireEvent()
          .setCategory("uiView")
          .setAction("doneButton")
          .setLabel("genderPreference")
        );
      }
    });

    femaleLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFemale);
    maleLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutMale);

    femaleTextView = (TextView) view.findViewById(R.id.femaleTextView);
    maleTextView = (TextView) view.findViewById(R.id.maleTextView);

    ImageView femaleImageButton = (ImageView) view.findViewById(R.id.femaleImageButton);
    femaleImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // track button and pass the result of the selection to presenter
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Selected")
                .setDetail("Female_Button")
                .setArea("Gender Options")
                .setSubArea("Option_")
                .setCurrentView("PreferenceStartUpScreen")
                .setTime(System.currentTimeMillis()));

        // The fragment does not restyle anything here. selectedGender changes only when
        // highlightGender is called back.
        presenter.onGenderSelectedPressed(Gender.FEMALE);

        TrackingService.trackEvent(Tracking.acquireEvent()
          .setCategory("uiView")
          .setAction("femaleButton")
          .setLabel("genderPreference")
        );
      }
    });

    ImageView maleImageButton = (ImageView) view.findViewById(R.id.maleImageButton);
    maleImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // track button and pass the result of the selection to presenter
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Selected")
                .setDetail("Male_Button")
                .setArea("Gender Options")
                .setSubArea("Option_")
                .setCurrentView("PreferenceStartUpScreen")
                .setTime(System.currentTimeMillis()));

        presenter.onGenderSelectedPressed(Gender.MALE);

        TrackingService.trackEvent(Tracking.acquireEvent()
          .setCategory("uiView")
          .setAction("maleButton")
          .setLabel("genderPreference")
        );
      }
    });

    // read out the passed button value
    String buttonValue = getArguments().getString(BUNDLE_KEY_BUTTON_VALUE);
    // Null when the fragment was created without newInstance's argument; the button then keeps its
    // layout text.
    if(buttonValue != null) {
      presenter.updateButtonText(buttonValue);
    }

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The presenter starts only after onCreateView has assigned every view field that its view
    // callbacks use.
    presenter.onStart();
  }

  @Override
  public void showLoading() {
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideLoading() {
    progressBar.setVisibility(View.GONE);
  }

  private void highlightFemale() {
    // setBackground exists from API 16 (JELLY_BEAN); older versions use the deprecated
    // setBackgroundDrawable.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
      femaleLinearLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_fill_center_highlighted));
      maleLinearLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_fill_center_lowlighted));
    } else {
      femaleLinearLayout.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_fill_center_highlighted));
      maleLinearLayout.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_fill_center_lowlighted));
    }
    // The chosen option gets the full turquoise text colour and the other option gets the
    // lowlighted one, matching the backgrounds.
    femaleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.vm_logo_turquoise));
    maleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.vm_logo_turqouise_lowlighted));
  }

  /**
   * Mirror of highlightFemale with the roles swapped.
   */
  private void highlightMale() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
      femaleLinearLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_fill_center_lowlighted));
      maleLinearLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_fill_center_highlighted));
    } else {
      femaleLinearLayout.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_fill_center_lowlighted));
      maleLinearLayout.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_fill_center_highlighted));
    }
    femaleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.vm_logo_turqouise_lowlighted));
    maleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.vm_logo_turquoise));
  }

  @Override
  public void highlightGender(Gender gender) {
    // highlight the correct gender
    if(Gender.FEMALE.equals(gender)) {
      highlightFemale();
    }else if(Gender.MALE.equals(gender)) {
      highlightMale();
    }

    // save the selected gender
    selectedGender = gender;
  }

  @Override
  public void enableMainButton(boolean enable) {
    if(enable) {
      // getColor(int, Theme) exists from API 23 (M), and the single-argument form is used below
      // that; passing null means no theme is applied.
      if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        positiveButton.setBackgroundColor(getResources().getColor(R.color.vm_yellow, null));
      }else {
        positiveButton.setBackgroundColor(getResources().getColor(R.color.vm_yellow));
      }
    }else{
      if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        positiveButton.setBackgroundColor(getResources().getColor(R.color.gray_divider, null));
      }else {
        positiveButton.setBackgroundColor(getResources().getColor(R.color.gray_divider));
      }
    }
    // Disabling also blocks clicks, not just the change between yellow and gray.
    positiveButton.setEnabled(enable);
  }

  @Override
  public void showMessage(String error) {
    ToastBuilder.showToast(getContext(), error, Toast.LENGTH_SHORT);
  }

  @Override
  public void updateButtonText(String buttonText) {
    // Guards against a call that arrives before onCreateView has found the button.
    if(positiveButton != null) {
      positiveButton.setText(buttonText);
    }
  }
}
