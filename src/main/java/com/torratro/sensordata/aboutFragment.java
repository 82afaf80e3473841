package com.torratro.sensordata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torratro.R;

/**
 * The drawer's About screen: the app's name and version and how to cite it, with the same
 * citation text that is written into every saved file.
 */
public class aboutFragment extends Fragment {

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_fragment, container, false);
		// Needed so the toolbar's home button reaches onOptionsItemSelected
		setHasOptionsMenu(true);

		Context context = inflater.getContext();
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (version == null) {
			version = "";
		}

		TextView versionView = view.findViewById(R.id.about_version);
		versionView.setText(getString(R.string.about_version, version));

		// As in the saved files: product citation followed by the version, then the creator citation
		TextView productView = view.findViewById(R.id.about_product_citation);
		productView.setText(getString(R.string.product_citation) + version);
		TextView creatorView = view.findViewById(R.id.about_creator_citation);
		creatorView.setText(R.string.creator_citation);

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			((SensorDataMain) requireActivity()).openDrawer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
