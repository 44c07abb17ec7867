/*
 * Shows the detail page for one vehicle: a title, a swipeable photo strip with dot indicators, a
 * control row of watch, autobid and join buttons, a notes button and an embedded web page.
 * onCreateView inflates and wires the views through setupView and reads the vehicle id, purpose
 * and watch/autobid flags from the arguments. initViewData then finds the matching row and runs
 * the change* methods, which restyle or remove control cells and reset the row's weight sum.
 * onResume fetches autobid eligibility and notes and loads the page URL that setupWebView built
 * earlier. Server replies arrive in RestHandler callbacks that check getActivity() before touching
 * views, results from the autobid screen come back through fromNextFragment, and pushed note
 * changes come through notesUpdateComing.
 */
package com.quarero.modules.runlist;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.custom_widget.ConstraintDef;
import com.quarero.custom_widget.ConstraintDefGroup;
import com.quarero.custom_widget.DeviceDef;
import com.quarero.custom_widget.SuperSwipeLayout;
import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.AutoBidScreen;
import com.quarero.modules.common.BaseDialogFragment;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.CommonImageViewer;
import com.quarero.modules.common.NotesEditFragment;
import com.quarero.modules.common.PhotoImageViewPager;
import com.quarero.modules.common.VehicleImageViewer;
import com.quarero.modules.common.WatchUpdateListener;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.livesale.BiddingScreenFragment;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.json_obj.ImageList;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.DateTimeUtil;
import com.quarero.supports.utilities.FunctionalityUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.web_socket.json_obj.VehicleNotesUpdateNotification;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;

public class VehicleDetailFragment extends BaseFragment implements ListenerManager.VehicleNotesUpdateListener,SuperSwipeLayout.SwipeLayoutListener {
	private LinearLayout controlLayout;
	private ImageButton buttonWatch;
	private Button buttonAutobid;
	private Button notesControl;
	private String liveblockVehicleId;
	private Button buttonJoin;
	private WebView webView;
	private String updatedNote;
	private String urlVehicleDetail;
	private View viewContainer;
	private LinearLayout mNumLayout;
	private PhotoView pImageView;
	private TextView vdp_title;
	private SuperSwipeLayout vdpLayout;
   /**
    * Image URLs split from the server's list, in pager order; entry 0 is also handed to the
    * autobid screen as its thumbnail.
    */
   private String []  imageURL;
	private VehicleRow currentVehicle;
	private DisplayImageOptions options;
	private String totalImageAmount;
	PhotoImageViewPager pager;
	/**
	 * One indicator dot per image, indexed like the pager positions; null until an image list has
	 * been parsed, which setImageBackground checks for.
	 */
	private ImageView[] tips;
	private String vehicleId;
	/**
	 * Stays "detail" unless the arguments supply a purpose; "purchase" removes the watch and
	 * autobid controls, and the value is also substituted into the web page URL.
	 */
	private String purpose = "detail";
	/**
	 * Rows searched by initViewData for vehicleId; if setVehicleRow filled this before
	 * onCreateView, the shared rows from VdpSwipeFragment are not fetched.
	 */
	private VehicleRow[] vehicleRow;
	private WatchUpdateListener watchUpdateListener;
	private boolean canWatch = true;
	private boolean isWatch = false;
	private boolean isAutoBid = false;
	/**
	 * Shown after "$" on the autobid button while isAutoBid is set; whenever arguments exist it is
	 * replaced by their "autoBidAmount" value, which is null if that key is absent.
	 */
	private String autoBidAmount = "0";
	/**
	 * Set true only by a successful proxy-bid lookup in loadAutoBid; while false, changeCanAutoBid
	 * greys the autobid button out or removes it.
	 */
	private boolean canAutoBid = false;
	/**
	 * True when the user is a buyer and MultiDealerList does not report the user as owner of the
	 * vehicle's consignor; gates whether the autobid cell stays.
	 */
	private boolean buyPermission = false;
	/**
	 * Whether the vehicle's auction is running; while false, changeJoinButton removes the join
	 * cell.
	 */
	private boolean saleOpen = false;
	private ImageLoader imageLoader;
	private boolean textChanged = false;
	/**
	 * Updated with each pushed note text in notesUpdateComing.
	 */
	private String previousText ="";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation must come first, because setupView finds every child view inside
		// viewContainer.
		viewContainer = inflater.inflate(R.layout.fragment_vehicle_detail, container, false);
		setupView();
		Bundle bundle = getArguments();
		if (bundle != null) {
			vehicleId = bundle.getString("vehicleId");
			// The rows are the pager's own, handed over by its adapter; a later loadVDP replaces the
			// shared ones in VdpSwipeFragment. initViewData searches them for vehicleId.
			if (vehicleRow == null) {
				vehicleRow = VdpSwipeFragment.getVehicleRow();
			}

			String purposeTemp = bundle.getString("purpose");
			if(purposeTemp != null){
				purpose = purposeTemp;
			}//end if

			// In purchase mode the watch cell is taken out of the control row;
			// changeControlContainer later counts only the children that remain.
			if(purpose != null && purpose.equals("purchase")){
				canWatch = false;
				View buttonWatchLayout = controlLayout.findViewById(R.id.buttonWatchLayout);
				if(buttonWatchLayout != null) {
					controlLayout.removeView(buttonWatchLayout);
				}
			}//end if

			// getBoolean yields false for missing keys. These flags must be read before
			// initViewData, which applies them through changeWatchList and changeAutoBidData.
			isWatch = bundle.getBoolean("isWatch");
			isAutoBid = bundle.getBoolean("isAutoBid");
			autoBidAmount = bundle.getString("autoBidAmount");
		}//end if
		

        // Runs after the arguments are read, since it needs vehicleId, vehicleRow, purpose and the
        // flags set above.
        initViewData();
		return viewContainer;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// A hidden or detached page does no fetching or reloading. loadAutoBid and loadNotes read
		// currentVehicle, so they rely on initViewData having found a row.
		if(!isHidden() && isAdded()){
			loadAutoBid();
			loadNotes();
			Log.i(getClass().getName(), "Loading vehicle detail page on webView");
			ServiceUtil.loadWebView(webView,urlVehicleDetail);
		}//end if
	}
	
	/**
	 * Returns the root kept in viewContainer, the same tree that setupView and the callbacks
	 * search.
	 */
	@Override
	public View getView() {
		return viewContainer;
	}

	/**
	 * Finds the child views and attaches click listeners, then applies role-level limits before
	 * initViewData adds vehicle-specific state.
	 */
	private void setupView() {
		vdp_title = (TextView) viewContainer.findViewById(R.id.vdp_title);
		// isIndy users get the title background from R.color.background.
		if(User.getUser().isIndy()) {
			vdp_title.setBackgroundColor(getResources().getColor(R.color.background));
		}//end if

		controlLayout = (LinearLayout) viewContainer.findViewById(R.id.control_layout);
		buttonWatch = (ImageButton) viewContainer.findViewById(R.id.buttonWatch);
		buttonAutobid = (Button) viewContainer.findViewById(R.id.buttonAutobid);
		buttonJoin = (Button) viewContainer.findViewById(R.id.buttonJoin);
		pager = (PhotoImageViewPager) viewContainer.findViewById(R.id.pager);
		mNumLayout = (LinearLayout) viewContainer.findViewById(R.id.imageInfo);
		webView = (WebView) viewContainer.findViewById(R.id.detailpage);
		notesControl = (Button) viewContainer.findViewById(R.id.btn_notes);
		vdpLayout = (SuperSwipeLayout) viewContainer.findViewById(R.id.mainLayout);

		vdpLayout.setDragViewSwipeListener(this);
		// The notes click listener is attached only when user notes are enabled and the layout
		// contains the button.
		if(FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_user_notes)) {
			if (notesControl != null) {
				notesControl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openNotesEditDialog();
					}
				});
			}//end if
		}//end if

		buttonWatch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle direction comes from isWatch, which changeWatchList keeps in step
				// with the icon.
				if (isWatch) {
					removeWatchList();
				} else {
					addWatchList();
				}
			}
		});
		
		buttonAutobid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				autoBidClick();
			}
		});
		
		buttonJoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				joinClick();
			}

		});

		// A role without watch permission loses the watch cell whatever the purpose.
		if(!User.getUser().userRole.isCanWatch()){
			View buttonWatchLayout = controlLayout.findViewById(R.id.buttonWatchLayout);
			if(buttonWatchLayout != null) {
				controlLayout.removeView(buttonWatchLayout);
			}//end if
		}//end if
		
		// This greyed state can be restyled later: changeCanAutoBid sets the same button's colours
		// and enabled state from canAutoBid and buyPermission.
		if(!User.getUser().userRole.isCanAutoBid()) {
			buttonAutobid.setTextColor(getResources().getColor(R.color.black));
			buttonAutobid.setEnabled(false);
			buttonAutobid.setBackgroundResource(R.color.grayColorLight);
		}//end if
	}//end setupView
	
	/**
	 * Scans the rows and keeps the first whose id equals vehicleId. If none matches,
	 * currentVehicle stays null and the title is not set. It then computes saleOpen and
	 * buyPermission and applies all control and content setup.
	 */
	private void initViewData() {

		if (vehicleRow != null && vehicleId != null) {
			for (int i = 0; i < vehicleRow.length; i++) {
				if (vehicleRow[i] != null && vehicleRow[i].getVehicleId() != null
						&& vehicleRow[i].getVehicleId().equals(vehicleId)) {
					currentVehicle = vehicleRow[i];
					break;
				}// end if
			}//end for
		}//end if
		
		if (currentVehicle != null) {
			// The title is the parsed year, make and model joined by spaces, with the series
			// appended only when it is non-null, e.g. "<year> <make> <model> <series>".
			String vehicleInfoTitle = DateTimeUtil.parseYearMonthString(currentVehicle.getYear()) + " "
					+ currentVehicle.getMake() + " " + currentVehicle.getModle();

			if (currentVehicle.getSeries() != null) {
				vehicleInfoTitle = vehicleInfoTitle + " " + currentVehicle.getSeries();
			}//end if

			vdp_title.setText(vehicleInfoTitle);
		}//end if

		// saleOpen is computed only when no BiddingScreenFragment is found; otherwise it keeps its
		// value, false on first creation, so the join cell is removed.
		Fragment fragmentBiddingScreen = getSpecifyFragment(BiddingScreenFragment.class);
		if(fragmentBiddingScreen == null){
			if (DataManager.basicAuctionList != null && currentVehicle != null) {
				saleOpen = DataManager.basicAuctionList.isRunning(currentVehicle.getAuctionId());
			}// end if
		}//end if
		buyPermission = User.getUser().isBuyer();
		if(buyPermission && currentVehicle != null){
			// A buyer loses buy permission on vehicles whose consignor id and name MultiDealerList
			// reports as the user's own.
			buyPermission = !MultiDealerList.getMultiDealerList().isOwnerForVehicle(currentVehicle.getConsignorid(),currentVehicle.getConsignorname());
		}//end if

		// changeCanAutoBid and changeJoinButton may remove cells, so changeControlContainer has to
		// come after them to size the weights to what is left.
		changeWatchList(isWatch);
		changeCanAutoBid();
		changeAutoBidData();
		changeJoinButton();
		changeControlContainer();
		setupImages();
		setupWebView();
	}

	/**
	 * Receives updateWatch and updateAutoBid after successful watch changes and autobid results;
	 * while null, nobody is notified.
	 */
	public void setWatchUpdateListener(WatchUpdateListener watchUpdateListener){
		this.watchUpdateListener = watchUpdateListener;
	}// end setWatchUpdateListener

	/**
	 * Rows given here take precedence, because onCreateView fetches the shared rows only when this
	 * field is null.
	 */
	public void setVehicleRow(VehicleRow[] vehicleRow){
		this.vehicleRow = vehicleRow;
	}// end setVehicleRow

	/**
	 * Options show the noimage drawable for empty or failed URIs, cache on disk but not in memory,
	 * decode in RGB_565 and fade in over 300 ms. They and imageLoader must exist before
	 * loadAndShowImages, because the pager adapter's instantiateItem uses both.
	 */
	private void setupImages() {
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).resetViewBeforeLoading(true).cacheOnDisk(true)
				.cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
		
		imageLoader = ImageLoader.getInstance();
		loadAndShowImages();
	}

	/**
	 * Switches between the no-image placeholder and the image frame; exactly one of the two is
	 * visible afterwards.
	 */
	private void imageToShow(boolean has_image) {
		LinearLayout noImageLayout = (LinearLayout) viewContainer.findViewById(R.id.layoutImageNotavailable);
		FrameLayout imageLayout = (FrameLayout) viewContainer.findViewById(R.id.layoutImageAvailable);

		if (has_image) {
			noImageLayout.setVisibility(View.GONE);
			imageLayout.setVisibility(View.VISIBLE);
		} else {
			noImageLayout.setVisibility(View.VISIBLE);
			imageLayout.setVisibility(View.GONE);
		}// end if

	}
	/**
	 * Clears old indicator dots, then requests the image list as raw text and fills the pager and
	 * dots from it. Without a current vehicle nothing is requested.
	 */
	private void loadAndShowImages() {
		if (currentVehicle != null) {		
			Log.i("VehicleImageViewer", "Loading image list for vehicle:" + currentVehicle.getVehicleId());
			try{mNumLayout.removeAllViews();}catch(Exception e){}
            ServiceUtil.getFullScreenImageList(currentVehicle.getVehicleId(),new RestHandler<String>() {
				@Override
				public void onReturn(RestResult<String> result) {
					if(getActivity() != null) {
						if (result.isSuccess()) {
							String responseString = result.getResultObject();
							// The list sits between <m_sImages> and </m_sImages>. The substring
							// starts at the opening tag, so replace strips it. For example "
							// <m_sImages> a.jpg;b.jpg </m_sImages>" trims to "a.jpg;b.jpg", which
							// splits into 2 URLs, so totalImageAmount is "2".
							int iBegin = responseString.indexOf("<m_sImages>");
							int iEnd = responseString.indexOf("</m_sImages>");
							if (iBegin != -1 && iEnd != -1) {
								String formateResponse = responseString.substring(iBegin, iEnd);
								formateResponse = formateResponse.replace("<m_sImages>", "");
								formateResponse = formateResponse.trim();

								// An empty list between the tags shows the placeholder and
								// dismisses any progress dialog.
								if (formateResponse.length() == 0) {
									dismissProgressDialog();
									imageToShow(false);
								} else {
									imageURL = formateResponse.split(";");
									totalImageAmount = Integer.toString(imageURL.length);
									Log.i("VehicleImageViewer", "There are total " + totalImageAmount + " images in the set.");
									// Each response gets a fresh adapter over the new URL array,
									// opened at the first image.
									pager.setAdapter(new ImagePagerAdapter(imageURL));
									pager.setCurrentItem(0);
									// Loading number info
									try {
										if (imageURL != null) {
											// One 15 by 15 px dot per image with 6 px side
											// margins; dot 0 starts focused to match current item
											// 0.
											tips = new ImageView[imageURL.length];
											imageToShow(true);
											for (int i = 0; i < imageURL.length; i++) {
												LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
														ViewGroup.LayoutParams.WRAP_CONTENT));
												layoutParams.rightMargin = 6;
												layoutParams.leftMargin = 6;
												layoutParams.height = 15;
												layoutParams.width = 15;
												ImageView mImageView = new ImageView(getMainActivity());
												tips[i] = mImageView;
												if (i == 0) {
													mImageView.setBackgroundResource(R.drawable.page_indicator_focused);
												} else {
													mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
												}// end if

												mNumLayout.addView(mImageView, layoutParams);
											}// end for
										} else {
											imageToShow(false);
										}// end if

									} catch (Exception e) {
										Log.i("VehicleImageViewer", "Loading image number layout error:" + e.toString());
										imageToShow(false);
									}// end catch
								}// end if
							} else {
								((BaseActivity) getActivity()).dismissProgressDialog();
								imageToShow(false);
							}//end if
						} else {
							// A failed request only shows the placeholder.
							imageToShow(false);
						}//end if
					}//end if
				}//end onReturn
			});
		}//end if
	}//end loadAndShowImages

	/**
	 * Called from the adapter's setPrimaryItem. Indexes outside the dot array, or a null array,
	 * are ignored. Selecting 2 with 4 dots focuses tips[2] and unfocuses tips[0], tips[1] and
	 * tips[3].
	 */
	private void setImageBackground(int selectItems) {
		if (tips == null || selectItems < 0 || selectItems > tips.length - 1) {
			return;
		}// end if

		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}// end if
		}// end for
	}// end setImageBackground

	private void setupWebView() {
		// The format string receives server URL, vehicle id, session id and purpose in that order.
		// The result is stored for onResume, which performs the load, so this must run before the
		// first resume.
		urlVehicleDetail = String.format(getString(R.string.url_vehicle_detail_page), User.getUser().serverURL,
				currentVehicle.getVehicleId(), User.getUser().sessionId, purpose);

		webView.setFocusable(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setUseWideViewPort(false); 
		  
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// Mixed content compatibility mode is set only on Lollipop and newer, where WebSettings
		// provides it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}//end if

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links other than the page's original URL are sent to getImageListFromPdf and
				// return true, so the WebView does not navigate. On success the images open in
				// CommonImageViewer, on failure the URL goes to an external viewer through a
				// chooser. If starting the request throws, default handling applies.
				if (!url.equals(view.getOriginalUrl())) {
					String urlFinal = url;
					try {
						ServiceUtil.getImageListFromPdf(url,new RestHandler<ImageList>() {
							@Override
							public void onReturn(RestResult<ImageList> result) {
								if (getActivity() != null) {
									if (result.isSuccess()) {
										ImageList imageList = result.getResultObject();
										CommonImageViewer commonImageViewer = new CommonImageViewer();
										Bundle bundle = new Bundle();
										bundle.putStringArray("imageList", imageList.getImageList());
										commonImageViewer.setArguments(bundle);
										appendToNavigator(commonImageViewer, false);
									} else {
										Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlFinal));
										startActivity(Intent.createChooser(intent, "Please"));

									}// end if
								}// end if
							}// end onReturn
						});// end getImageListFromPdf
						return true;

					} catch (Exception e) {
					}//end try
				}
				return super.shouldOverrideUrlLoading(view, url);
			}//end shouldOverrideUrlLoading
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The loading dialog is shown only while attached and visible, with different text
				// for isIndy users; onPageFinished dismisses it.
				if(isAttach()) {
					view.getSettings().setJavaScriptEnabled(true);
					super.onPageStarted(view, url, favicon);

					if (User.getUser().isIndy()) {
						if (isVisibleToUser()) {
							showProgressDialog(getString(R.string.pickles_vehicle_detial_loading));
						}//end if
					} else {
						if (isVisibleToUser()) {
							showProgressDialog(getString(R.string.vehicle_detial_loading));
						}//end if
					}//end if
				}//end if
			}//end onPageStarted

			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				dismissProgressDialog();
			}//end onPageFinished
		});// end webView
	}// end setupWebView

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		if(!visible){
			closeOpenedNotes();
		}// endif
	}// end setMenuVisibility

	@Override
	public void fromNextFragment(String tag,HashMap<String,Object> hashMap) {
		if (hashMap != null) {
			Object aim_status_obj = hashMap.get("aim_status");
			if (aim_status_obj != null) {
				if (aim_status_obj.toString().equals("timeout")) {
					saleOpen = DataManager.basicAuctionList.isRunning(currentVehicle.getAuctionId());
					changeJoinButton();
					changeControlContainer();
				}// end if
			}//end if

			// Autobid results are applied only while visible. "true" sets autobid, marks the
			// vehicle watched and tells the listener (autobid flag 1 plus amount). Any other value
			// clears autobid and sends 0 with a null amount. Both paths then refresh the button
			// text and weights.
			if(isVisibleToUser()) {
				Object isAutoBid_obj = hashMap.get("isAutoBid");
				Object autoBidAmount_obj = hashMap.get("autoBidAmount");

				Log.i(getClass().getName(), "Data from AutoBid," + "isAutoBid_obj:" + isAutoBid_obj + ",autoBidAmount_obj:" + autoBidAmount_obj);
				if (isAutoBid_obj != null) {
					if (isAutoBid_obj.toString().equals("true")) {
						isAutoBid = true;
						isWatch = true;
						changeWatchList(true);
						if (autoBidAmount_obj != null) {
							autoBidAmount = autoBidAmount_obj.toString();
						}// end if
						if (watchUpdateListener != null) {
							watchUpdateListener.updateWatch(currentVehicle.getVehicleId(), true);
							watchUpdateListener.updateAutoBid(currentVehicle.getVehicleId(), 1, autoBidAmount);
						}// end if
					} else {
						isAutoBid = false;
						if (watchUpdateListener != null) {
							watchUpdateListener.updateAutoBid(currentVehicle.getVehicleId(), 0, null);
						}// end if
					}// end if
					changeAutoBidData();
					changeControlContainer();
				}// end if
			}//end if
		}//end if
	}//end fromNextFragment

	/**
	 * Skipped in purchase mode. A successful lookup marks the vehicle eligible and restyles the
	 * button; a failure leaves canAutoBid false. For isIndy users the weights are reset, because
	 * changeCanAutoBid can remove the autobid cell.
	 */
	private void loadAutoBid() {
		if(purpose == null || !purpose.equals("purchase")) {
			ServiceUtil.getProxyBidListSingle(currentVehicle.getVehicleId(), "0",new RestHandler() {
				@Override
				public void onReturn(RestResult result) {
					if(getActivity() != null) {
						if (result.isSuccess()) {
							canAutoBid = true;
							changeCanAutoBid();
							if(User.getUser().isIndy()){
								changeControlContainer();
							}//end if
						}//end if
					}// end if
				}// end onReturn
			});//end getProxyBidListSingle
		}// end if
	}//end loadAutoBid

	/**
	 * Runs only when user notes are enabled and the button exists. Non-empty note text selects the
	 * view-note icon and empty text the create-note icon, and the button is shown; a failed
	 * request hides it. Stripping ENTER_KEY affects only the logged text.
	 */
	public void loadNotes(){
		if(FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_user_notes)) {
			if (notesControl != null) {
				ServiceUtil.getUserNotes(currentVehicle.getVehicleId(), new RestHandler() {
					@Override
					protected void onReturn(RestResult result) {
						if (getActivity() != null) {
							if (result.isSuccess()) {
								try {
									String responseString = result.getResultObject().toString();
									if (responseString != null && !responseString.equals("")) {
										if (responseString.contains(CommonUtil.ENTER_KEY)) {
											responseString = responseString.replaceAll(CommonUtil.ENTER_KEY, "");
										}//end if
										notesControl.setBackground(getResources().getDrawable(R.drawable.viewnote));
									} else {
										notesControl.setBackground(getResources().getDrawable(R.drawable.createnote));
									}// end if
									Log.i(getClass().getName(), "Notes Content: " + responseString);
									notesControl.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									Log.i(getClass().getName(),"Error");
								}// end try
							} else {
								notesControl.setVisibility(View.GONE);
							}// end if
						}//end if
					}// end onReturn
				});// end getUserNotes
			}//end if
		}//end if
	}//end loadNotes

	/**
	 * Hides the notes button only when user notes are disabled; when they are enabled nothing
	 * changes.
	 */
	public void closeOpenedNotes(){
		if(!FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_user_notes)) {
			if (notesControl != null) {
				notesControl.setVisibility(View.GONE);
			}//end if
		}//end if
	}//end closeOpenedNotes

	/**
	 * Compares the vehicle's auction id with each sale's id rendered as text, and opens the
	 * bidding screen with the sale id, caption and PSI value for every match.
	 */
	private void joinClick() {
		closeOpenedNotes();
		if (DataManager.basicAuctionList != null && currentVehicle.getAuctionId() != null) {
			for (Auction auction : DataManager.basicAuctionList.getSales()) {
				if (currentVehicle.getAuctionId().equals("" + auction.getAucId())) {
					String saleID = currentVehicle.getAuctionId();
					String saleCption = auction.getCaption();
					String PSIOptions = "" + auction.getPSI();
					loadBiddingScreen(2, saleID, saleCption, PSIOptions,false);
				}// end if
			}// end for
		}// end if
	}//end joinClick

	/**
	 * Passes the vehicle, the current autobid state and amount, and the first image as thumbnail;
	 * the screen's result returns through fromNextFragment.
	 */
	private void autoBidClick() {
		closeOpenedNotes();
		AutoBidScreen autoBidFragment = new AutoBidScreen();
	
		Bundle bundle = new Bundle();
		bundle.putParcelable("vehicleInfo", currentVehicle);
		bundle.putBoolean("isAutoBid", isAutoBid);
		bundle.putString("autoBidAmount", autoBidAmount);
		if(imageURL != null && imageURL.length > 0){
			bundle.putString("thumbNail", imageURL[0]);
		}//end if
		autoBidFragment.setArguments(bundle);

		appendToNavigator(autoBidFragment, false);
	}//end autoBidClick

	/**
	 * The watch button stays disabled during the request so repeated taps cannot start more, and
	 * is re-enabled on success or failure. isWatch and the icon change only on success.
	 */
	private void addWatchList() {
		enableWatchButton(false);
		ServiceUtil.addVehicleToWatchList(currentVehicle.getVehicleId(),
				currentVehicle.getAuctionId(),false,new RestHandler() {
					@Override
					public void onReturn(RestResult result) {
						if(getActivity() != null) {
							if (result.isSuccess()) {
								changeWatchList(true);
								if (watchUpdateListener != null) {
									watchUpdateListener.updateWatch(currentVehicle.getVehicleId(), true);
								}// end if
								showToastText("This vehicle has been added.");
								Log.i(getClass().getName(), "This vehicle has been add to watchlist:" + currentVehicle.getVehicleId());
								enableWatchButton(true);
							} else {
								enableWatchButton(true);
								Log.i(getClass().getName(),"Added to watchlist failed:" + currentVehicle.getVehicleId() + ",error:"
										+ result.getErrorDesc());
							}// end if
						}//end if
					}// end onReturn
				});// end addVehicleToWatchList
	}//end addWatchList

	private void removeWatchList() {
		// While an autobid is set, removal is refused with an alert whose text depends on the
		// user's org id; otherwise the delete follows the same disable, request, re-enable pattern
		// as addWatchList.
		if(isAutoBid){
			if(User.getUser().getOrgId().equals("10075")) {
				showAlertBox(Liveblock.getContext().getString(R.string.pickles_autobid_watch_check_message));
			}else {
				showAlertBox(Liveblock.getContext().getString(R.string.autobid_watch_check_message));
			}//end if
		}else {
			enableWatchButton(false);
			ServiceUtil.deleteVehicleFromWatchList(currentVehicle.getVehicleId(), false, new RestHandler() {
				@Override
				public void onReturn(RestResult result) {
					if (getActivity() != null) {
						if (result.isSuccess()) {
							changeWatchList(false);
							if (watchUpdateListener != null) {
								watchUpdateListener.updateWatch(currentVehicle.getVehicleId(), false);
							}// end if
							showToastText("This vehicle has been removed.");
							Log.i(getClass().getName(), "This vehicle has been removed to watchlist:" + currentVehicle.getVehicleId());
							enableWatchButton(true);
						} else {
							enableWatchButton(true);
							Log.i(getClass().getName(),"Delete this vehicle from watchlist failed:"
									+ currentVehicle.getVehicleId() + ",error:" + result.getErrorDesc());
						}// end if
					}//end if
				}// end onReturn
			});// end deleteVehicleFromWatchList
		}//end if
		
	}//end removeWatchList

	/**
	 * Stores the flag and swaps the icon and colour together, so the click handler's toggle
	 * matches what the user sees.
	 */
	private void changeWatchList(boolean isWatch) {
		this.isWatch = isWatch;
		if (isWatch) {
			buttonWatch.setImageResource(R.drawable.ic_remove_watchlist);
			buttonWatch.setBackgroundColor(getResources().getColor(R.color.watchlist_remove_color));
		} else {
			buttonWatch.setImageResource(R.drawable.ic_add_to_watchlist);
			buttonWatch.setBackgroundColor(getResources().getColor(R.color.watchlist_add_color));
		}//end if
	}//end changeWatchList

	/**
	 * Needs the fragment attached. A non-buyer or purchase mode loses the autobid cell. An
	 * eligible vehicle gets an enabled button coloured by org id, except that a public isIndy user
	 * whose role lacks autobid is greyed out. An ineligible one is greyed out, and isIndy users
	 * also lose the cell.
	 */
	private void changeCanAutoBid() {
		if(isAttach() && getActivity() != null) {
			if (buyPermission && !purpose.equals("purchase")) {
				buttonAutobid.setVisibility(View.VISIBLE);
				if (canAutoBid) {
					buttonAutobid.setTextColor(getResources().getColor(R.color.white));
					buttonAutobid.setEnabled(true);
					buttonAutobid.setBackgroundResource(R.color.adesateal);

					if (User.getUser().isIndy()) {
						if (User.getUser().getOrgId().equals("10075")) {
							buttonAutobid.setBackgroundResource(R.color.picklesTitleBlue);
						} else if (User.getUser().getOrgId().equals("10053")) {
							buttonAutobid.setBackgroundResource(R.color.regalTitleRed);
						} else if (User.getUser().isAdesaPublic() && !User.getUser().userRole.isCanAutoBid()) {
							buttonAutobid.setTextColor(getResources().getColor(R.color.black));
							buttonAutobid.setEnabled(false);
							buttonAutobid.setBackgroundResource(R.color.grayColorLight);
						}//end if
					}//end if
				} else {
					buttonAutobid.setTextColor(getResources().getColor(R.color.black));
					buttonAutobid.setEnabled(false);
					buttonAutobid.setBackgroundResource(R.color.grayColorLight);

					if (User.getUser().isIndy()) {
						View buttonAutobidLayout = controlLayout.findViewById(R.id.buttonAutobidLayout);
						if (buttonAutobidLayout != null) {
							controlLayout.removeView(buttonAutobidLayout);
						}//end if
					}//end if
				}//end if
			} else {
				View buttonAutobidLayout = controlLayout.findViewById(R.id.buttonAutobidLayout);
				if (buttonAutobidLayout != null) {
					controlLayout.removeView(buttonAutobidLayout);
				}//end if
			}//end if
		}//end if
	}//end changeCanAutoBid

	/**
	 * With isAutoBid and amount "1500", the text becomes "My " plus the autobid name plus "
	 * $1500"; otherwise it is just the name.
	 */
	private void changeAutoBidData() {
		if (isAutoBid) {
			buttonAutobid.setText("My " + getString(R.string.autobid_name_caped) + " $" + autoBidAmount);
		} else {
			buttonAutobid.setText(getString(R.string.autobid_name_caped));
		}// end if
	}// end changeAutoBidData

	/**
	 * Only removes the join cell; nothing here adds it back once saleOpen becomes true again.
	 */
	private void changeJoinButton() {
		if (!saleOpen) {
			View buttonJoinLayout = controlLayout.findViewById(R.id.buttonJoinLayout);
			if (buttonJoinLayout != null) {
				controlLayout.removeView(buttonJoinLayout);
			}//end if
		}//end if
	}//end changeJoinButton

	private void changeControlContainer() {
		// Each remaining child gets an equal share; with 3 cells left the weight sum becomes 3.
		controlLayout.setWeightSum(controlLayout.getChildCount());
	}//end changeControlContainer

	/**
	 * Replaces the view's params with a 25 dp high, weight 1 cell carrying the given pixel
	 * margins; a null view is ignored.
	 */
	private void setMargin(View view,int left,int top,int right,int bottom){
		if (view != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,dpToPx(25), 1.0f);
			params.setMargins(left,top, right,bottom);
			view.setLayoutParams(params);
		}//end if
	}//end setMargin

	private int dpToPx(int dp) {
		// Uses the system display density and truncates; at density 2.0, 25 dp becomes 50 px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}//end dpToPx

	private int pxToDp(int px) {
		// Inverse of dpToPx, also truncating; at density 2.0, 51 px becomes 25 dp.
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}//end pxToDp

	private void enableWatchButton(boolean status) {
		buttonWatch.setEnabled(status);
	}// end enableWatchButton


	@Override
	public void notesUpdateComing(VehicleNotesUpdateNotification notesUpdateNotification) {
		// The pushed note is kept, then the server maps the pushed vehicle id to this app's id.
		// Only when it matches the current vehicle does the notes icon change: non-empty text
		// shows view-note and re-reads watch state from WatchList, empty text shows create-note,
		// and a null note changes nothing.
		updatedNote = notesUpdateNotification.getVehicleNotes();
		previousText = updatedNote;
		ServiceUtil.getLiveblockVehicleId(notesUpdateNotification.getAdesaVehicleID(), currentVehicle.getAuctionId(), new RestHandler<String>() {
			@Override
			protected void onReturn(RestResult<String> result) {
				if (result.isSuccess() && getActivity() != null) {
					liveblockVehicleId = result.getResultObject();
					if (updatedNote != null && !updatedNote.equals("") && currentVehicle.getVehicleId().equals(liveblockVehicleId)) {
						notesControl.setBackground(getResources().getDrawable(R.drawable.viewnote));
						changeWatchList(WatchList.isWatch(liveblockVehicleId));
					} else if(updatedNote != null && updatedNote.equals("") && currentVehicle.getVehicleId().equals(liveblockVehicleId)) {
						notesControl.setBackground(getResources().getDrawable(R.drawable.createnote));
					}
				}
			}//end onReturn
		});//end ServiceUtil
	}//end notesUpdateComing


	/**
	 * Serves one page per image URL, creating views on demand and detaching them when the pager
	 * drops them.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private String[] images;

		ImagePagerAdapter(String[] images) {
			this.images = images;
		}// end ImagePagerAdapter

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}//end destroyItem

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			setImageBackground(position);
		}// end setPrimaryItem

		@Override
		public int getCount() {

			return images.length;
		}//end getCount

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = getMainActivity().getLayoutInflater().inflate(R.layout.fullscreen_image, view,false);
			assert imageLayout != null;
			pImageView = (PhotoView) imageLayout.findViewById(R.id.fullscreen_image);
			pImageView.setZoomable(false);
			pImageView.setScaleType(ImageView.ScaleType.FIT_XY);

			pImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VehicleImageViewer vehicleImageViewerFullScreen = new VehicleImageViewer();
					vehicleImageViewerFullScreen.setVehicleID(currentVehicle.getVehicleId());
					vehicleImageViewerFullScreen.setCurrentImageIndex(position);
					appendToNavigator(vehicleImageViewerFullScreen, false);
				}// end onClick
			});// end setOnClickListener

			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading_image);

			String imageUri = images[position];
			imageUri = CommonUtil.getThumbPhotoUrl(imageUri, getActivity().getString(R.string.url_thumb_image_request_resize));
			imageLoader.displayImage(imageUri, pImageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}// end onLoadingStarted

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}// end onLoadingFailed

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}// end onLoadingComplete

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					super.onLoadingCancelled(imageUri, view);
				}// end onLoadingCancelled
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
				}// end onProgressUpdate
			});

			// The returned layout is the key object that isViewFromObject compares against the
			// child views.
			view.addView(imageLayout, 0);
			return imageLayout;
		}//end instantiateItem

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}// end isViewFromObject

	}

	private void openNotesEditDialog(){
		// Copies the row's fields into a Vehicle, which is what NotesEditFragment takes.
		Vehicle vehicle = new Vehicle();
		vehicle.setVehId(currentVehicle.getVehicleId());
		vehicle.setYear(currentVehicle.getYear());
		vehicle.setMake(currentVehicle.getMake());
		vehicle.setModel(currentVehicle.getModle());
		vehicle.setRunId(currentVehicle.getRun());
		vehicle.setVehListId(currentVehicle.getAuctionId());
		vehicle.setVin(currentVehicle.getVin());
		vehicle.setOdometer(currentVehicle.getOdometer());
		vehicle.setColour(currentVehicle.getExterior_color());
		vehicle.setConsignorid(currentVehicle.getConsignorid());
		vehicle.setConsignor(currentVehicle.getConsignorname());
		vehicle.setMileage_type(currentVehicle.getMileage_type());
		vehicle.setEngine(currentVehicle.getEngine());
		vehicle.setTransmission(currentVehicle.getTransmission());
		vehicle.setGrade(currentVehicle.getGrade());
		vehicle.setAutograde(currentVehicle.getAutograde());
		vehicle.setPhotoLink(currentVehicle.getPhotoLink());

		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.  We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getMainActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getMainActivity().getSupportFragmentManager().findFragmentByTag("notes_dialog");
		if (prev != null) {
			if(prev instanceof BaseDialogFragment){
				((BaseDialogFragment)prev).dismiss();
				ft.remove(prev);
			}//end if
		}// end if

		NotesEditFragment notesEditFragment = new NotesEditFragment();
		notesEditFragment.setVehicle(vehicle);
		// Showing under the tag "notes_dialog" lets the next call find and dismiss this dialog.
		notesEditFragment.show(ft, "notes_dialog");
	}// end openNotesEditDialog

	/**
	 * Swipe and re-constraint callbacks are required by SuperSwipeLayout.SwipeLayoutListener but
	 * do nothing here.
	 */
	@Override
	public void onDragViewOpen(int dragViewId) {
	}

	@Override
	public void onDragViewClose() {
	}

	@Override
	public void preReConstraint(){
	}//end preReConstraint

	@Override
	public void afterReConstraint(){
	}//end afterReConstraint

	@Override
	public ArrayList<ConstraintDefGroup> getConstraintViews(DeviceDef deviceDef){
		ConstraintDefGroup leftViews = new ConstraintDefGroup();
		ConstraintDefGroup rightViews = new ConstraintDefGroup();

		if(deviceDef.isPortrait()){
			leftViews.setLeftViewId(R.id.guideLineIdLeft);
			leftViews.setRightViewId(R.id.guideLineIdRight);

			leftViews.add(new ConstraintDef(R.id.vdp_title));
			leftViews.add(new ConstraintDef(R.id.layoutImage,-1,-1,R.id.guideLineIdLeft,-1,-1,R.id.vdp_title,-1,R.id.guideLineIdRight,-1,-1,-1,-1));
			leftViews.add(new ConstraintDef(R.id.buttonLayout,-1,-1,R.id.guideLineIdLeft,-1,-1,R.id.layoutImage,-1,R.id.guideLineIdRight,-1,-1,-1,-1));
			leftViews.add(new ConstraintDef(R.id.scrollerLeft,-1,0,R.id.guideLineIdLeft,-1,-1,R.id.buttonLayout,-1,R.id.guideLineIdRight,-1,-1,0,-1));
		}else{
			leftViews.setLeftViewId(R.id.guideLineIdLeft);
			leftViews.setRightViewId(R.id.guideLineIdCenter);

            rightViews.setLeftViewId(R.id.guideLineIdCenter);
            rightViews.setRightViewId(R.id.guideLineIdRight);

			leftViews.add(new ConstraintDef(R.id.vdp_title));
			leftViews.add(new ConstraintDef(R.id.layoutImage,0,0,R.id.guideLineIdLeft,-1,-1,R.id.vdp_title,-1,R.id.guideLineIdCenter,-1,R.id.buttonLayout,-1,-1));
			leftViews.add(new ConstraintDef(R.id.buttonLayout,0,0,R.id.guideLineIdLeft,-1,-1,R.id.layoutImage,-1,R.id.guideLineIdCenter,-1,-1,0,-1));
			rightViews.add(new ConstraintDef(R.id.scrollerLeft,0,0,R.id.guideLineIdCenter,-1,-1,R.id.vdp_title,-1,R.id.guideLineIdRight,-1,-1,0,-1));
		}//end if

		ArrayList<ConstraintDefGroup> constraintViews = new ArrayList<>();
		constraintViews.add(leftViews);
		constraintViews.add(rightViews);

		return constraintViews;
	}//end getConstraintViews
}// end VehicleDetailFragment
