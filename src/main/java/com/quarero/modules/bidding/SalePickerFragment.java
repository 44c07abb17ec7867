/*
 * Dialog fragment that lets the user pick a running sale. On each resume it builds a
 * LiveScheduleList from DataManager.basicAuctionList, turns its running lanes into row maps, sorts
 * them, and installs a new SalePickerAdapter on the list view. Typing in the search box runs the
 * adapter's filter, the close button clears the box, and the keyboard's Done action hides the
 * keyboard. The adapter reports the chosen sale id through salePickerListener, which must be set
 * before the user taps a row.
 */
package com.quarero.modules.bidding;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.datastructures.lists.LiveScheduleLane;
import com.quarero.datastructures.lists.LiveScheduleList;
import com.quarero.modules.livesale.LiveScheduleListFragment;
import com.quarero.supports.rest_client.DataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SalePickerFragment extends DialogFragment {
	public static String searchQuery;
	private View liveScheduleLaneListBackground;
	ListView runningSaleListView;
	private ArrayList<HashMap<String, Object>> listViewData = new ArrayList<HashMap<String, Object>>();
	private SalePickerAdapter runningLaneListAdapter;
	private LiveScheduleList liveScheduleList;
	public boolean hideKeyboard = false;
	
	EditText searchListText;
	ImageButton closeSearchBtn;
	/**
	 * Set through setSalePickerListener; the adapter reads this field directly when a row's button
	 * is clicked.
	 */
	protected SalePickerListener salePickerListener;

	public void setSalePickerListener(SalePickerListener salePickerListener) {
        this.salePickerListener = salePickerListener;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		liveScheduleLaneListBackground = inflater.inflate(
				R.layout.fragment_sale_picker, container, false);

		runningSaleListView = (ListView) liveScheduleLaneListBackground
				.findViewById(R.id.runningSaleListView);
		
		this.searchListText = (EditText) liveScheduleLaneListBackground.findViewById(R.id.searchListText);
		// Every change to the text reruns the adapter filter. The null check is needed because the
		// adapter is created only in onResume, after onCreateView.
		this.searchListText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (runningLaneListAdapter != null) {
					runningLaneListAdapter.getFilter().filter(s);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		closeSearchBtn = (ImageButton) liveScheduleLaneListBackground.findViewById(R.id.closeSearchBtn);
		closeSearchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with empty text, which the filter treats
				// as a request to show all rows.
				searchListText.getText().clear();
			}
		});
		//user presses the done button on the keyboard
		this.searchListText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	boolean handled = false;
		        // Only the Done action is consumed; other actions return false so their default
		        // handling still runs.
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	closeKeyboard(getActivity(), v.getWindowToken());
		            handled = true;
		        }
		        return handled;
		    }
		});

		return liveScheduleLaneListBackground;
	}
	
	/**
	 * Needs a live Context; a null one, such as getActivity() on a detached fragment, throws here.
	 */
	public static void closeKeyboard(Context c, IBinder windowToken) {
		InputMethodManager mgr = (InputMethodManager) c
				.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(windowToken, 0);
	}

	@Override
	public View getView() {
		return liveScheduleLaneListBackground;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume rebuilds the rows and the adapter from the current auction list. The new
		// adapter starts unfiltered even if the search box still holds text.
		this.updateAndShowLiveScheduleList(false, false);

		if (!this.isHidden()) {
			if (!isAdded()) {
			}
		}
	}

	/**
	 * The list model must be rebuilt before buildListViewData, which reads liveScheduleList, and
	 * displayList must follow it.
	 */
	public void updateAndShowLiveScheduleList(boolean refresh,
			boolean cache) {
		
		this.liveScheduleList = new LiveScheduleList(DataManager.basicAuctionList);
		
		this.buildListViewData();
		this.displayList();
	}

	public void buildListViewData() {
		// One map is filled per running lane and then replaced with a fresh one, so no two rows
		// share a map.
		HashMap<String, Object> laneListViewItem = new HashMap<String, Object>();
		
		this.listViewData = new ArrayList<HashMap<String, Object>>();
		// This local variable hides the class's own static searchQuery; the query is read from
		// LiveScheduleListFragment.
		String searchQuery = LiveScheduleListFragment.searchQuery;
		for (LiveScheduleLane lane : this.liveScheduleList
				.getLiveScheduleLanes()) {
			// Only lanes whose IsRunning value is not "0" become rows.
			if (!lane.getIsRunning().equals("0")) {
				
				laneListViewItem.put("Title", lane.getCaption() + " ("
						+ lane.getVehicleCount() + ")");
				// When branding is set, it sits on its own line above the description, separated
				// by \r\n.
				if (lane.getLaneBranding() != null && !lane.getLaneBranding().isEmpty()){
					laneListViewItem.put("SubTitle", lane.getLaneBranding()  + "\r\n"
							+ lane.getDesc() + " ("
							+ (lane.getIsClosed().equals("1") ? "Closed" : "Open")
							+ ")");
				}
				else{
					laneListViewItem.put("SubTitle", lane.getDesc() + " ("
							+ (lane.getIsClosed().equals("1") ? "Closed" : "Open")
							+ ")");
				}
				laneListViewItem.put("IsRunning", lane.getIsRunning());
				laneListViewItem.put("Id", lane.getId());
				laneListViewItem.put("Date",  lane.getDesc());
				laneListViewItem.put("SaleCaption", lane.getCaption());
				laneListViewItem.put("PSIOptions", lane.getPSI());
				// These keys must match those the adapter reads: Title, SubTitle, IsRunning, Id
				// and mockField.
				laneListViewItem.put("mockField", lane.getMockField());

				if (searchQuery == null || searchQuery.length() == 0) {
					this.listViewData.add(laneListViewItem);
					laneListViewItem = new HashMap<String, Object>();
				} else {
					// For example, caption "Lane A", id 42, description "Sydney", state "NSW" and
					// closed "0" give "lane a 42 sydney nsw open". The query "nsw lane" is not a
					// substring of that text, but both of its words appear, so the row is added.
					String searchInfo = (lane.getCaption().toLowerCase()) + " " + lane.getId() + " " + lane.getDesc() + " " + lane.getStateName()
							+ " " + (lane.getIsClosed().equals("1") ? "closed" : "open");
					int nCount = 0;
					searchInfo = searchInfo.toLowerCase();
					searchQuery = searchQuery.toLowerCase();

					String[] words = searchQuery.split(" ");
					int wordCount = words.length;
					if (searchInfo.contains(searchQuery)) {
						this.listViewData.add(laneListViewItem);
					} else {
						for (String word : words) {
							if (searchInfo.contains(word))
								nCount++;
						}
						if (nCount == wordCount)
							this.listViewData.add(laneListViewItem);
					}
				}
				// A fresh map is made after every running lane, whether or not the lane matched.
				laneListViewItem = new HashMap<String, Object>();
			}
		}
		// Sorting runs after filtering, so only matched rows are ordered.
		Collections.sort(this.listViewData, StringAscComparator);
	}

	public void displayList() {
		// The adapter receives listViewData itself, not a copy.
		this.runningLaneListAdapter = new SalePickerAdapter(this,
				this.getActivity(), this.listViewData);
		this.runningSaleListView.setAdapter(runningLaneListAdapter);
	}

	// Orders the rows by the text form of their maps, ignoring case.
	public static Comparator<HashMap<String, Object>> StringAscComparator = new Comparator<HashMap<String, Object>>() {

		public int compare(HashMap<String, Object> lhs,
				HashMap<String, Object> rhs) {
			// A HashMap's text form is "{key=value, ...}" in its iteration order, so the
			// comparison starts with whichever entry comes first, not necessarily the title.
			String stringName1 = String.valueOf(lhs);
			String stringName2 = String.valueOf(rhs);
			return stringName1.compareToIgnoreCase(stringName2);
		}
	};
	
	/**
	 * saleSelected receives the row's Id parsed as an int.
	 */
	public interface SalePickerListener {
		public void saleSelected(int saleId);
	}
	
}
