/*
 * Full-screen loading view that a caller creates with optional text, shows with
 * startProgressDialog and hides with stopProgressDialog on the same instance, both taking the same
 * Activity.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sf.scanhouse.R;

public class TipProgressFragment extends Fragment {
	
	private String text;
	
	/** Used by the system when it restores the fragment; the layout's own text is shown. */
	public TipProgressFragment(){
	}

	public TipProgressFragment(String text){
		this.text=text;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_loading_progress, container,
				false);
		// Null or empty text keeps the layout's own label.
		if (text != null && !"".equals(text)) {
			TextView tv = (TextView) view.findViewById(R.id.loading_text);
			tv.setText(text);
		}

		return view;
	}
	
	public void startProgressDialog(Activity context){
		FragmentTransaction ft=context.getFragmentManager().beginTransaction();
		// Placed over android.R.id.content under tag "wait"; commitAllowingStateLoss lets this run
		// after the activity has saved its state.
		ft.add(android.R.id.content,this,"wait").commitAllowingStateLoss();
	}

	public void stopProgressDialog(Activity context) {
		FragmentTransaction ft=context.getFragmentManager().beginTransaction();
		ft.remove(this).commitAllowingStateLoss();
	}
}
