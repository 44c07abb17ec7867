/*
 * Adapts a list of string-keyed maps (Title, SubTitle, IsRunning, Id, mockField) into sale picker
 * rows. getView inflates a new row each call and picks the icon view and drawable from the current
 * user's type and org id, the row's running flag and its mock flag. A row's button parses Id and
 * passes it to the owning fragment's listener. getFilter copies the first list it sees into
 * originalData, matches each query against that copy, and swaps the shown list in publishResults.
 */
package com.quarero.modules.bidding;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.utilities.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SalePickerAdapter extends BaseAdapter implements Filterable {
	private Context context;
	/**
	 * The list currently shown; it starts as the fragment's own list and is replaced by each
	 * filter result.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private SalePickerFragment fragmentContext ;

	/**
	 * Null until the first filtering pass; afterwards it holds the unfiltered rows, so every query
	 * starts from the full set.
	 */
	private ArrayList<HashMap<String, Object>> originalData;
	/**
	 * Guards the copies taken of the row lists during filtering.
	 */
	private final Object mLock = new Object();

	public SalePickerAdapter(SalePickerFragment fragmentContext, Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
		this.fragmentContext = fragmentContext ;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The passed convertView is ignored and a new row is inflated on every call, so rows are
		// never recycled.
		convertView = LayoutInflater.from(context).inflate(R.layout.fragment_sale_picker_item, null);
		final ViewHolder viewHolder = new ViewHolder();

		// Indy users get an icon chosen by comparing their org id with two fixed values; others
		// get one chosen by the row's mock flag.
		if (User.getUser().isIndy()) {
			// IsRunning must be present: a missing value throws NullPointerException, and only the
			// string "0" selects the static closed icon view.
			if (data.get(position).get("IsRunning").equals("0")) {
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.running_lane_item_icon_closed);
				if (User.getUser().getOrgId().equals("10075"))
					viewHolder.icon.setBackgroundResource(R.drawable.ic_launcher_pickles_pro);
				else if (User.getUser().getOrgId().equals("10053"))
					viewHolder.icon.setBackgroundResource(R.drawable.ic_launcher_regal_pro);
				else
					viewHolder.icon.setBackgroundResource(R.drawable.ic_launcher_pro);

				viewHolder.icon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.running_lane_item_icon);
				if (User.getUser().getOrgId().equals("10075"))
					viewHolder.icon.setBackgroundResource(R.drawable.ic_launcher_pickles_pro);
				else if (User.getUser().getOrgId().equals("10053"))
					viewHolder.icon.setBackgroundResource(R.drawable.ic_launcher_regal_pro);
				else if (User.getUser().isAdesaPublic())
					viewHolder.icon.setBackgroundResource(R.drawable.salelive_1);
				else
					viewHolder.icon.setBackgroundResource(R.drawable.ic_launcher_pro);
				viewHolder.icon.setVisibility(View.VISIBLE);
				// The cast requires the background set just above to be an AnimationDrawable; any
				// other drawable would throw ClassCastException.
				AnimationDrawable frameAnimation = (AnimationDrawable) viewHolder.icon
						.getBackground();
				frameAnimation.start();
			}
		} else {
			final String mockField = (String) data.get(position).get("mockField");
			// A row is mock only when mockField is the string "1"; a missing key counts as not
			// mock.
			final boolean isMockSale = (mockField != null && mockField.equals("1")) ? true : false;
			if (data.get(position).get("IsRunning").equals("0")) {
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.running_lane_item_icon_closed);
				if (isMockSale) {
					viewHolder.icon.setBackgroundResource(R.drawable.ic_mockls0);
					Log.i(getClass().getName(), "IsRunning=0 mockField " + data.get(position).get("mockField"));
				}
				else
					viewHolder.icon.setBackgroundResource(R.drawable.icon_anmi_1);

				viewHolder.icon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.running_lane_item_icon);
				if (isMockSale) {
					viewHolder.icon.setBackgroundResource(R.drawable.mockfield_icon_anim);
					Log.i(getClass().getName(), "IsRunning=1 mockField " + data.get(position).get("mockField"));
				}
				else
					viewHolder.icon.setBackgroundResource(R.drawable.salelist_icon_anim);
				viewHolder.icon.setVisibility(View.VISIBLE);
				AnimationDrawable frameAnimation = (AnimationDrawable) viewHolder.icon
						.getBackground();
				frameAnimation.start();
			}
		}


		viewHolder.title = (TextView) convertView.findViewById(R.id.running_lane_item_title);
		viewHolder.subTitle = (TextView) convertView.findViewById(R.id.running_lane_item_subtitle);
		viewHolder.btn = (Button) convertView.findViewById(R.id.btn_add_running_lane);

		convertView.setTag(viewHolder);

		viewHolder.icon.setVisibility(View.VISIBLE);
		viewHolder.title.setText((String) data.get(position).get("Title"));
		viewHolder.subTitle.setText((String) data.get(position).get("SubTitle"));
		viewHolder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id is read from data at click time, so after a filter has swapped data the
				// position indexes the current list. A non-numeric Id throws
				// NumberFormatException, and the fragment's listener must be set before any click.
				int saleId = Integer.parseInt(data.get(position).get("Id").toString());
				fragmentContext.salePickerListener.saleSelected(saleId);
			}
		});

		return convertView;
	}

	@Override
	public android.widget.Filter getFilter() {
		// A new Filter is built on each call; Android runs performFiltering on a worker thread and
		// publishResults on the UI thread.
		return new android.widget.Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults result = new FilterResults();
				// The first pass snapshots whatever data holds then, so later passes never filter
				// an already filtered list.
				if (originalData == null) {
					synchronized (mLock) {
						originalData = new ArrayList<HashMap<String, Object>>(data);
					}
				}
				// An empty or null query returns a copy of every original row.
				if (constraint == null || constraint.length() == 0) {
					synchronized (mLock) {
						ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(
								originalData);
						result.values = list;
						result.count = list.size();
					}
				} else {
					String prefixString = constraint.toString().toLowerCase();

					ArrayList<HashMap<String, Object>> values = originalData;
					final int count = values.size();

					final ArrayList<HashMap<String, Object>> newValues = new ArrayList<HashMap<String, Object>>(
							count);

					for (HashMap<String, Object> value : values) {
						// Joins title, a space, subtitle and id, with no space before the id. For
						// example, title "Lane A (3)", subtitle "Sydney (Open)" and id 42 give
						// "lane a (3) sydney (open)42".
						final String valueText = value.get("Title").toString().toLowerCase() + " "
								+ value.get("SubTitle").toString().toLowerCase() + value.get("Id").toString()
										.toLowerCase();
						int nCount = 0;
						// The whole query as one substring is tried first. Otherwise every
						// space-separated word must appear somewhere, in any order: "open lane"
						// keeps the example row because both "open" and "lane" occur in it.
						if (valueText.indexOf(prefixString) > -1) {
							newValues.add(value);
						} else {
							String[] words = prefixString.split(" ");
							int wordCount = words.length;
							for (String word : words) {
								if (valueText.indexOf(word) > -1) {
									nCount++;
								}
							}
							if (nCount == wordCount) {
								newValues.add(value);
							}
						}
					}

					result.values = newValues;
					result.count = newValues.size();
				}
				return result;
			}

			@Override
			protected void publishResults(CharSequence constraint,
										  FilterResults results) {
				// A count of 0 invalidates the list instead of just notifying it of a change.
				data = (ArrayList<HashMap<String, Object>>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	// Holds references to the views of one sale picker row.
	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView subTitle;
		Button btn;
	}

}
