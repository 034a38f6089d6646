/*
 * Feeds settings headers into a list, inflating the header item layout for each row or reusing a
 * recycled row, then filling its icon and title from the header.
 */
package com.weltero.tpc.preference;

import android.content.Context;
import android.preference.PreferenceActivity.Header;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltero.tpc.R;

import java.util.List;

/**
 * Lists the settings headers, each with its icon and title.
 */
public class HeaderAdapter extends ArrayAdapter<Header> {

	public HeaderAdapter(Context context, List<Header> headers) {
		super(context, R.layout.preference_header_item, headers);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is taken to come from the same layout, so its icon and title views are
		// looked up again for the new header.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext())
				.inflate(R.layout.preference_header_item, parent, false);
		Header header = getItem(position);
		((ImageView) view.findViewById(R.id.icon)).setImageResource(header.iconRes);
		((TextView) view.findViewById(R.id.title)).setText(header.getTitle(getContext().getResources()));
		return view;
	}
}
