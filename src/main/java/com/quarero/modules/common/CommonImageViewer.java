/*
 * Shows a list of image URLs full-screen in a swipeable pager, with next and previous buttons and
 * an "n of total" counter. onCreateView inflates the layout and reads the "imageList" string array
 * from the fragment arguments. It then calls setupImageViewer, which builds the loader options and
 * button listeners, before showImages attaches the adapter. That order matters because showImages
 * reads the adapter and the buttons. The inner adapter inflates one page per URL, rewrites each
 * URL through CommonUtil.getThumbPhotoUrl and loads it asynchronously behind a spinner. Button
 * state is set once by initPreNextImage and again by checkPreNextImage on every page change or
 * button press.
 */
package com.quarero.modules.common;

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
import com.quarero.supports.utilities.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

public class CommonImageViewer extends BaseFragment {

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Page selected when the adapter is attached, and also the page initPreNextImage uses to set
     * the first button state.
     */
    private int currentImageIndex;
    private ImageButton image_next;
    private ImageButton image_prev;
    private PhotoImageViewPager pager;
    private String[] imageList;
    private TextView imageCounter;
    /**
     * Mirrors the length of imageList, or 0 when the array is missing, and feeds the counter text.
     */
    private int totalImageAmount;
    private View viewContainer;
    /**
     * Overwritten by each instantiateItem call, so it refers to the most recently built page, not
     * necessarily the visible one.
     */
    private PhotoView pImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        viewContainer = inflater.inflate(R.layout.fragment_vehicle_image_viewer, container, false);
        imageCounter = (TextView) viewContainer.findViewById(R.id.image_counter);
        pager = (PhotoImageViewPager) viewContainer.findViewById(R.id.pager);
        image_next = (ImageButton) viewContainer.findViewById(R.id.image_forw);
        image_prev = (ImageButton) viewContainer.findViewById(R.id.image_back);
        Bundle bundle = getArguments();
        // Without arguments imageList stays null; the adapter then reports 0 pages and the counter
        // total stays 0.
        if (bundle != null) {
            imageList = bundle.getStringArray("imageList");
            totalImageAmount = imageList == null ? 0 : imageList.length;
        }

        setupImageViewer();
        showImages();
        return viewContainer;
    }

    @Override
    public View getView() {
        return viewContainer;
    }

    private void setupImageViewer() {
        // Empty or failed URIs fall back to the noimage drawable. RGB_565 uses 2 bytes per pixel
        // instead of 4, and each image fades in over 300 ms.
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

    public void showImages() {
        pager.setAdapter(new ImagePagerAdapter(imageList));
        // The current item is set only after the adapter exists, since the pager needs a count to
        // clamp the index.
        pager.setCurrentItem(currentImageIndex);
        pager.setLocked(false);
        initPreNextImage(currentImageIndex);
        // The listener is registered after the first selection, so the initial button state comes
        // from initPreNextImage rather than from this callback.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                checkPreNextImage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });


    }

    /**
     * Page 0 or below is tested first, then the last index. For example, with 5 pages, page 4
     * greys and disables next, and page 2 enables both buttons.
     */
    private void checkPreNextImage(int targetPage) {

        if (targetPage <= 0) {
            image_next.setBackgroundResource(R.drawable.ic_right);
            image_next.setEnabled(true);
            image_prev.setBackgroundResource(R.drawable.ic_left_grey);
            image_prev.setEnabled(false);

        } else if (targetPage == pager.getAdapter().getCount() - 1) {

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
     * Buttons are updated for the target page before the animated scroll starts. onPageSelected
     * then recomputes the same state once the pager lands, e.g. moving from page 2 to page 3.
     */
    private void nextPage() {
        int currentPage = pager.getCurrentItem();
        pager.getAdapter().getCount();

        currentPage++;
        checkPreNextImage(currentPage);
        pager.setCurrentItem(currentPage, true);
    }

    /**
     * Mirrors nextPage with a decrement; the disabled previous button on page 0 is what keeps the
     * index from going below 0 through this path.
     */
    private void previousPage() {

        int currentPage = pager.getCurrentItem();
        pager.getAdapter().getCount();

        currentPage--;
        checkPreNextImage(currentPage);
        pager.setCurrentItem(currentPage, true);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private String[] images;
        private LayoutInflater inflater;

        ImagePagerAdapter(String[] images) {
            this.images = images;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added, which the pager calls once a page
            // leaves its offscreen window.
            container.removeView((View) object);

        }

        /**
         * The pager calls this for the page it treats as current, so the counter is 1-based.
         * Position 2 with 5 images shows "3 of 5".
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            imageCounter.setText(Integer.toString(position + 1) + " of " + totalImageAmount);
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The page is inflated unattached and added to the container manually below, so its
            // layout params come from the container.
            View imageLayout = inflater.inflate(R.layout.fullscreen_image, view, false);
            assert imageLayout != null;
            pImageView = (PhotoView) imageLayout.findViewById(R.id.fullscreen_image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading_image);
            String imageUri = images[position];
            // The stored URL is rewritten with the resize request string before loading, so the
            // loader fetches the resized version rather than the raw entry.
            imageUri = CommonUtil.getThumbPhotoUrl(imageUri, getString(R.string.url_thumb_image_request_resize));

            // The spinner is shown when loading starts and hidden on failure or completion. A
            // cancelled load leaves it in whatever state it had.
            imageLoader.displayImage(imageUri, pImageView, options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    switch (failReason.getType()) {
                        default:
                            break;
                    }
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

            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String s, View view, int current, int total) {

                }
            });

            // The inflated layout itself is returned as the page key, which isViewFromObject
            // matches by equality and destroyItem later removes.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

    }

    /**
     * Fewer than 2 pages (0 or 1) disables both buttons. Otherwise it follows the same first, last
     * and middle rules as checkPreNextImage. With 3 pages and index 1, both buttons are enabled.
     */
    private void initPreNextImage(int current_page) {

        if (pager.getAdapter().getCount() < 2) {

            image_next.setBackgroundResource(R.drawable.ic_right_grey);
            image_next.setEnabled(false);
            image_prev.setBackgroundResource(R.drawable.ic_left_grey);
            image_prev.setEnabled(false);

        } else if (current_page == 0) {

            image_next.setBackgroundResource(R.drawable.ic_right);
            image_next.setEnabled(true);
            image_prev.setBackgroundResource(R.drawable.ic_left_grey);
            image_prev.setEnabled(false);

        } else if (current_page == pager.getAdapter().getCount() - 1) {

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

}
