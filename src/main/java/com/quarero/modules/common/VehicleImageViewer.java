/*
 * Shows a vehicle's photos full screen in a swipeable pager, with previous/next arrow buttons and
 * an "n of total" counter. onCreateView finds the views and wires the buttons through
 * setupImageViewer. It then takes an optional vehicleId argument and calls loadAndShowImages,
 * which fetches the image list, splits it on semicolons and hands the URLs to ImagePagerAdapter.
 * initPreNextImage sets the arrows' icons and enabled state for the starting page, and
 * checkPreNextImage keeps them in step on each swipe or button tap. vehicleID is read when the
 * fetch starts and currentImageIndex when its result arrives, so their setters only matter before
 * those points.
 */
package com.quarero.modules.common;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

public class VehicleImageViewer extends BaseFragment {

    private static final String ISLOCKED_ARG = "isLocked";


    private String tag_name;
    View imageViewerBackground;
    /**
     * Reassigned by every instantiateItem call, so it holds the PhotoView of whichever page the
     * adapter built last, not necessarily the one on screen.
     */
    PhotoView pImageView;

    PhotoImageViewPager pager;

    ImageLoader imageLoader;
    DisplayImageOptions options;
    ImageLoaderConfiguration config;

    private ProgressDialog progressDialog = null;

    ImageButton image_next;
    ImageButton image_prev;
    private TextView imageCounter;
    /**
     * Page the pager opens on once the list arrives; it stays zero unless setCurrentImageIndex was
     * called.
     */
    private int currentImageIndex;
    private String vehicleID;
    /**
     * URLs split from the service response; null until a non-empty list arrives.
     */
    private String[] imageURL;
    /**
     * Image count kept as text so setPrimaryItem can build the counter label without converting
     * each time.
     */
    private String totalImageAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in a field because getView returns it directly.
        imageViewerBackground = inflater.inflate(R.layout.fragment_vehicle_image_viewer, container, false);

        imageCounter = (TextView) imageViewerBackground.findViewById(R.id.image_counter);

        pager = (PhotoImageViewPager) imageViewerBackground.findViewById(R.id.pager);

        image_next = (ImageButton) imageViewerBackground.findViewById(R.id.image_forw);

        image_prev = (ImageButton) imageViewerBackground.findViewById(R.id.image_back);

        // Must run after both buttons are found, since it attaches click listeners to image_next
        // and image_prev.
        setupImageViewer();

        // A non-null vehicleId argument replaces any ID given through setVehicleID; with no
        // arguments or no such key, the earlier value is kept.
        Bundle arguments = getArguments();
        if (arguments != null){
            String vehicleIdBundle = arguments.getString("vehicleId");
            if (vehicleIdBundle != null){
                vehicleID = vehicleIdBundle;
            }
        }

        // Started only after vehicleID is settled, because the request sends whatever value the
        // field holds at this moment.
        loadAndShowImages();
        return imageViewerBackground;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View getView() {
        return imageViewerBackground;
    }

    public void setVehicleID(String vehicleID){
        this.vehicleID = vehicleID;
    }

    public void setCurrentImageIndex(int currentImageIndex){
        this.currentImageIndex = currentImageIndex;
    }

    /**
     * Builds the image options used for every page: an empty or failing URI shows the noimage
     * drawable, images are cached on disc, decoded as RGB_565 and faded in over 300 ms.
     */
    public void setupImageViewer() {
        //Set DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.noimage)
                .showImageOnFail(R.drawable.noimage)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        imageLoader = ImageLoader.getInstance();

        image_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });

        image_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });

    }

    public void setTag_name(String tag_name){
        this.tag_name = tag_name;
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise it shows a progress dialog and
     * requests the list asynchronously. Each outcome handled while the activity is still present
     * dismisses the dialog: an empty list, a failed request and a successful setup.
     */
    public void loadAndShowImages() {
        if (getActivity() != null){
            showProgressDialog(getString(R.string.image_viewer_loading));
            ServiceUtil.getFullScreenImageList(vehicleID, new RestHandler<String>() {
                @Override
                public void onReturn(final RestResult<String> result) {
                    // The result can arrive after the fragment has left its activity; in that case
                    // no view is touched.
                    if (getActivity() != null){

                        if (result.isSuccess()) {
                            String responseString = result.getResultObject();
                            // Takes the text between <m_sImages> and </m_sImages>. A response
                            // without both tags in order gives an empty list. Example: "<m_sImages> a.jpg;b.jpg
                            // </m_sImages>" gives " a.jpg;b.jpg ", trimmed to "a.jpg;b.jpg".
                            int startTag = responseString == null ? -1 : responseString.indexOf("<m_sImages>");
                            int endTag = responseString == null ? -1 : responseString.indexOf("</m_sImages>");
                            String formateResponse = (startTag < 0 || endTag < startTag) ? "" : responseString.substring(startTag, endTag).replace("<m_sImages>", "");
                            formateResponse = formateResponse.trim();
                            // An empty list only closes the dialog, so the pager gets no adapter
                            // and the counter keeps its layout text.
                            if (formateResponse.length() == 0) {
                                dismissProgressDialog();
                            } else {
                                // Example: "a.jpg;b.jpg" gives two URLs and totalImageAmount "2".
                                // String.split drops trailing empty strings, so "a.jpg;" gives one
                                // URL.
                                imageURL = formateResponse.split(";");
                                totalImageAmount = Integer.toString(imageURL.length);
                                Log.i("VehicleImageViewer", "There are total " + totalImageAmount + " images in the set.");
                                // The adapter is set before setCurrentItem so the pager has pages
                                // to move to.
                                pager.setAdapter(new ImagePagerAdapter(imageURL));
                                pager.setCurrentItem(currentImageIndex);

                                pager.setLocked(false);
                                // The arrows are set from the requested index, because no
                                // page-change event is sent for the starting page.
                                initPreNextImage(currentImageIndex);
                                // The listener keeps the arrows right when the user swipes rather
                                // than tapping a button.
                                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        checkPreNextImage(position);

                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {
                                    }
                                });

                                dismissProgressDialog();


                            }
                        } else {
                            dismissProgressDialog();
                        }
                    }

                }
            });
        }
    }

    /**
     * With fewer than two images both arrows are greyed and disabled. Otherwise only the arrow
     * that would leave the range is disabled. Example with 3 images: page 0 enables next only,
     * page 2 enables previous only, and page 1 enables both.
     */
    private void initPreNextImage(int current_page){
        if (pager.getAdapter().getCount() < 2){
            image_next.setBackgroundResource(R.drawable.ic_right_grey);
            image_next.setEnabled(false);

            image_prev.setBackgroundResource(R.drawable.ic_left_grey);
            image_prev.setEnabled(false);
            return;
        }

        if (current_page == 0){
            image_next.setBackgroundResource(R.drawable.ic_right);
            image_next.setEnabled(true);

            image_prev.setBackgroundResource(R.drawable.ic_left_grey);
            image_prev.setEnabled(false);
        } else if (current_page == pager.getAdapter().getCount() - 1){
            image_next.setBackgroundResource(R.drawable.ic_right_grey);
            image_next.setEnabled(false);

            image_prev.setBackgroundResource(R.drawable.ic_left);
            image_prev.setEnabled(true);
        } else {
            image_next.setBackgroundResource(R.drawable.ic_right);
            image_next.setEnabled(true);

            image_prev.setBackgroundResource(R.drawable.ic_left);
            image_prev.setEnabled(true);
        }

    }

    /**
     * Applies the first-page, last-page and middle cases of initPreNextImage without its
     * fewer-than-two check, and treats any index at or below zero as the first page.
     */
    private void checkPreNextImage(int targetPage){
        if (targetPage <= 0){
            image_next.setBackgroundResource(R.drawable.ic_right);
            image_next.setEnabled(true);

            image_prev.setBackgroundResource(R.drawable.ic_left_grey);
            image_prev.setEnabled(false);
        } else if (targetPage == pager.getAdapter().getCount() - 1){
            image_next.setBackgroundResource(R.drawable.ic_right_grey);
            image_next.setEnabled(false);

            image_prev.setBackgroundResource(R.drawable.ic_left);
            image_prev.setEnabled(true);
        } else {
            image_next.setBackgroundResource(R.drawable.ic_right);
            image_next.setEnabled(true);

            image_prev.setBackgroundResource(R.drawable.ic_left);
            image_prev.setEnabled(true);
        }
    }

    /**
     * The arrows are updated for the target before the animated scroll begins, and onPageSelected
     * applies the same state again once the page changes.
     */
    private void nextPage(){
        final int currentPage = pager.getCurrentItem();
        pager.getAdapter().getCount();

        int targetPage = currentPage + 1;

        checkPreNextImage(targetPage);

        pager.setCurrentItem(targetPage, true);
    }

    /**
     * Mirror of nextPage, moving one page back.
     */
    private void previousPage() {
        final int currentPage = pager.getCurrentItem();
        pager.getAdapter().getCount();

        int targetPage = currentPage - 1;

        checkPreNextImage(targetPage);
        pager.setCurrentItem(targetPage, true);
    }


    /**
     * Creates one page per URL: a zoomable PhotoView with a spinner that is visible while the
     * image loads.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private String[] images;
        private LayoutInflater inflater;

        ImagePagerAdapter(String[] images) {
            this.images = images;
            // Needs an attached activity; the adapter is only built inside the fetch callback,
            // after getActivity() was checked.
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the layout returned by instantiateItem, so it can be removed as a
            // view.
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Called for the page being shown, so position 1 of five images reads "2 of 5".
            imageCounter.setText(Integer.toString(position + 1) + " of " + totalImageAmount);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        /**
         * Inflates the page layout, starts loading the image for this position, and returns the
         * layout itself as the page key, which isViewFromObject compares against.
         */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.fullscreen_image, view, false);
            assert imageLayout != null;
            pImageView = (PhotoView) imageLayout.findViewById(R.id.fullscreen_image);

            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading_image);
            String imageUri = images[position];

            // The stored URL is rewritten by CommonUtil.getThumbPhotoUrl with the resize string,
            // and the result of that call is what gets loaded.
            imageUri = CommonUtil.getThumbPhotoUrl(imageUri, getString(R.string.url_thumb_image_request_resize));



            // The spinner is shown when loading starts and hidden on failure or completion. A
            // cancelled load leaves it as it was.
            imageLoader.displayImage(imageUri, pImageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    spinner.setVisibility(View.GONE);
                }


                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                }
            },
                    new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current,
                                                     int total) {
                        }
                    })
            ;

            // Adds the page to the pager's container before the layout is returned as its key.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A view belongs to a page only if it is the layout that instantiateItem returned for
            // it.
            return view.equals(object);
        }
    }


}
