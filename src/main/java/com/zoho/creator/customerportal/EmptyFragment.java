/*
 * Placeholder pager page showing a progress layout with a reload image. Tapping reload asks the
 * host RecordsDetailActivity whether the network is up. If it is, the reload image and error
 * message are hidden, the progress bar is shown, and the host restarts its load-more task.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("ValidFragment")
public class EmptyFragment extends Fragment {

	private View v = null;
	private boolean networkAvailable;
	
	public EmptyFragment(boolean networkAvailable)
	{
		this.networkAvailable = networkAvailable;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = null;
		v = inflater.inflate(R.layout.progressar_for_pager, container, false);
		v.findViewById(R.id.imageViewReloadForNetwork).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			// Casts the host to RecordsDetailActivity, so this fragment only works inside that
			// activity. When no network is found, the tap changes nothing.
			if(((RecordsDetailActivity)getActivity()).isNetworkAvailable()){
				v.findViewById(R.id.imageViewReloadForNetwork).setVisibility(View.GONE);
				v.findViewById(R.id.networkerrormessage).setVisibility(View.GONE);
				v.findViewById(R.id.progressBarLBE).setVisibility(View.VISIBLE);
				((RecordsDetailActivity)getActivity()).loadMoreTaskRestart();
				}
			}
		});
		// Tagged "emptyview" so this placeholder can be told apart from real pages by its tag.
		v.setTag("emptyview");
	
		return v;
	}
}
