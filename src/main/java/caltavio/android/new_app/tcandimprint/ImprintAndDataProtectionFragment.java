/*
 * Shows one page of imprint or data-protection text. newInstance stores an ImprintContent in the
 * arguments, onCreate reads it back, and onCreateView renders it as HTML with tappable links. When
 * there is no content, a standard error message is shown instead.
 */
package caltavio.android.new_app.tcandimprint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.ImprintContent;
import caltavio.android.ui.fragment.imprint.ImprintFragment;

public class ImprintAndDataProtectionFragment extends Fragment {

     TextView contentView;
     ImprintContent imprintContent;
     /**
      * Both newInstance and onCreate use this key, so the two must stay in step.
      */
     static final String contentKey="content";

     public static ImprintAndDataProtectionFragment newInstance(ImprintContent imprintContent){
          Bundle arg=new Bundle();
          arg.putParcelable(contentKey,imprintContent);
          ImprintAndDataProtectionFragment imprintAndDataProtectionFragment=new ImprintAndDataProtectionFragment();
          imprintAndDataProtectionFragment.setArguments(arg);
          return imprintAndDataProtectionFragment;
     }

     @Override
     public void onCreate(@Nullable Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          imprintContent=getArguments().getParcelable(contentKey);
     }

     @Nullable
     @Override
     public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
          View view=inflater.inflate(R.layout.imprint_and_data,container,false);
          contentView =(TextView)view.findViewById(R.id.content);
          if(imprintContent !=null) {
               contentView.setText(Html.fromHtml(imprintContent.getContent()));
               // ImprintFragment's movement method is what makes the links inside the HTML respond
               // to taps.
               contentView.setMovementMethod(ImprintFragment.HttpLinkMovementMethod.getInstance());
          }else{
               // A null content, for example a missing array element, shows the generic error
               // string.
               contentView.setText(R.string.translations_app_android_net_standarderror_message);
          }
          return view;
     }
}
