/*
 * Drives the featured-shows carousel ViewPager. refreshCarousel fetches the carousel, stores it in
 * ViggleApp.carouselData, collects program IDs from THINGY items and queues a download for each AD
 * item's ad URL. It then looks up the user and requests the next broadcasts for those IDs on the
 * user's headend. The broadcast response refills programIdToBroadcastDataMap, which the pager
 * adapter holds by reference, and only then reveals the pager. The page-change listener keeps the
 * dots in step and, when a swipe settles, records ad impressions and analytics. A pager position p
 * stands for carousel item p - 1.
 */
package com.cydalor.viggle.controls.whatson;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cydalor.viggle.AdManager;
import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.adapters.AwesomePagerAdapter;
import com.cydalor.viggle.analytics.GoogleAnalyticsLifecycle;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.model.Broadcasts;
import com.cydalor.viggle.model.Carousel;
import com.cydalor.viggle.model.CarouselItem;
import com.cydalor.viggle.model.DartWrapperModel;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.service.AdDownloadManager;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.ErrorDialogUtil;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.widgets.ViewPagerDotsLayout;
import com.xtremelabs.utilities.cache.ImageFetchingLifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FeaturedShowsControl {

    private static final String TAG = "FeaturedShowsControl";

    private ViewPager featuredShowViewpager;
    private ProgressBar featuredShowSpinner;
    private AwesomePagerAdapter adapter;
    private ViewPagerDotsLayout dotsLayout;
    private Fragment fragment;
    private GoogleAnalyticsLifecycle googleAnalyticsLifecycle;

    private ApiRequest carouselRequest;
    private ApiRequest broadcastRequest;

    /**
     * Sent as the "ver" query parameter on every carousel request.
     */
    private static final String CAROUSEL_API_VERSION_NUMBER = "2";

    /**
     * Passed to the adapter by reference and then cleared and refilled in place, so this instance
     * must never be reassigned. If it were, the adapter would keep reading the old map.
     */
    private Map<String, BroadcastData> programIdToBroadcastDataMap = new HashMap<String, BroadcastData>();

    public FeaturedShowsControl(Fragment fragment,
                                GoogleAnalyticsLifecycle googleAnalyticsLifecycle,
                                ImageFetchingLifecycle imageFetchingLifecycle,
                                ViewGroup parentView) {

        this.fragment = fragment;
        this.googleAnalyticsLifecycle = googleAnalyticsLifecycle;

        // The listener callbacks read featuredShowViewpager only when they are called, so they
        // work once the constructor has assigned it below, even though the adapter is built first.
        adapter = new AwesomePagerAdapter(fragment,
                googleAnalyticsLifecycle,
                imageFetchingLifecycle,
                programIdToBroadcastDataMap,
                new AwesomePagerAdapter.PageAdapterListener() {

                    @Override
                    public void setViewPagerPosition(int pos) {
                        // Passing false jumps straight to the page without a scroll animation.
                        featuredShowViewpager.setCurrentItem(pos, false);
                    }

                    @Override
                    public void onNumPagesChanged(int numPages) {
                        updateDotsLayout(numPages);
                    }

                    @Override
                    public ViewPager getViewPager() {
                        return featuredShowViewpager;
                    }

                });


        dotsLayout = (ViewPagerDotsLayout) parentView.findViewById(R.id.dots_layout);
        featuredShowViewpager = (ViewPager) parentView.findViewById(R.id.featured_show_viewpager);
        featuredShowSpinner = (ProgressBar) parentView.findViewById(R.id.featured_show_prog_bar);
        // showPageChanged is a field initializer, and those run before the constructor body
        // whatever their place in the source, so it is already non-null here.
        featuredShowViewpager.setOnPageChangeListener(showPageChanged);

        featuredShowViewpager.setAdapter(adapter);
    }

    /**
     * Cancels whichever carousel and broadcast requests have been created, then detaches the
     * adapter and removes the pager's child views.
     */
    public void onDestroy() {
        if (carouselRequest != null) {
            ApiDownloadManager.cancelApiRequest(carouselRequest);
        }
        if (broadcastRequest != null) {
            ApiDownloadManager.cancelApiRequest(broadcastRequest);
        }

        featuredShowViewpager.setAdapter(null);
        featuredShowViewpager.removeAllViews();

    }

    private ViewPager.OnPageChangeListener showPageChanged = new ViewPager.OnPageChangeListener() {

        // The last selected position, kept so the idle state can find which carousel item the user
        // stopped on.
        private int currentPageIndex;

        @Override public void onPageSelected(int position) {
            currentPageIndex = position;
            adapter.setCurrentPage(position);
            // Dots are numbered from zero against carousel items, so pager position 3 lights dot
            // 2.
            dotsLayout.setCurrentDot(position - 1);
        }

        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            dotsLayout.show();
        }

        @Override public void onPageScrollStateChanged(int state) {
            switch (state) {

                case ViewPager.SCROLL_STATE_DRAGGING:
                    dotsLayout.show();
                    break;
                case ViewPager.SCROLL_STATE_SETTLING: // Ignore
                    break;
                case ViewPager.SCROLL_STATE_IDLE:

                    // Record an ad impression and analytics event for the slide the user settled on.
                    if (validIndex()) {
                        // validIndex has already checked the range, so position 1 reads item 0 and
                        // position size reads the last item.
                        CarouselItem currentCarouselItem = ViggleApp.carouselData.getCarouselItems().get(currentPageIndex - 1);

                        if (currentCarouselItem != null &&
                                currentCarouselItem.getItemType() != null &&
                                (currentCarouselItem.getItemType() == CarouselItem.CarouselType.CAROUSEL_TYPE_AD) &&
                                currentCarouselItem.getAdThingy() != null &&
                                currentCarouselItem.getAdThingy().getAdURL() != null) {

                            // Looks up the ad's wrapper in the shared ad map, using the same ad
                            // URL that processCarouselData queued for download.
                            DartWrapperModel dartModelWrapper = com.cydalor.viggle.adstuff.AdManager.adMap.get(currentCarouselItem.getAdThingy().getAdURL());
                            AdManager.issueImpressionForAd(dartModelWrapper);
                        }

                        // Unlike the impression above, this event needs only the AD item type and
                        // not ad data or a URL.
                        if (isValidCarouselItemAd(currentCarouselItem)) {
                            googleAnalyticsLifecycle.logEvent("Carousel", "CarouselAdEngagement.Page", "ScreenView", null);
                        }
                    }

                    // The dots stay hidden while the pager rests, and page scrolling or dragging
                    // shows them again.
                    dotsLayout.hide();
                    break;
            }

        }

        private boolean isValidCarouselItemAd(CarouselItem currentCarouselItem) {
            return (currentCarouselItem != null &&
                    currentCarouselItem.getItemType() != null &&
                    (currentCarouselItem.getItemType() == CarouselItem.CarouselType.CAROUSEL_TYPE_AD));
        }

        private boolean validIndex() {
            // Accepts positions 1 through size, so position 0 never indexes the list.
            return (currentPageIndex > 0 &&
                    ViggleApp.carouselData != null &&
                    currentPageIndex <= ViggleApp.carouselData.getCarouselItems().size());
        }
    };

    /**
     * Any earlier carousel request is cancelled first, so this control has at most one carousel
     * request in flight. A success goes on to the broadcast request.
     */
    public void refreshCarousel() {

        if (carouselRequest != null) {
            ApiDownloadManager.cancelApiRequest(carouselRequest);
        }
        carouselRequest = new ApiRequest();
        carouselRequest.setRequestUrl(BootstrapUtil.getCurrentCarouselURL());
        carouselRequest.getParams().put("ver", CAROUSEL_API_VERSION_NUMBER);
        ApiDownloadManager.scheduleApiRequest(carouselRequest, fragment.getActivity(), new ApiRequestListener() {

            @Override
            public void onDataAvailable(ResponseWrapper data) {
                processCarouselData(data);
            }

            @Override
            public void onApiRequestError(List<ResponseError> errors) {
                ErrorDialogUtil.handleNetworkErrorAndDialogs(fragment.getActivity(), errors,
                        new ErrorDialogUtil.ErrorDialogUtilInterface() {

                            @Override
                            public void recoveredSuccessfullyFromError() {
                                // A successful recovery restarts the whole chain, carousel first
                                // and then broadcasts.
                                refreshCarousel();
                            }

                        });
            }

            @Override
            public boolean isListeningForRequest(String requestId) {
                return false;
            }
        });
    }

    private void processCarouselData(final ResponseWrapper data) {
        // The carousel is stored globally even when it is null. validIndex then treats every
        // position as invalid.
        Carousel carousel = (Carousel) data.getData();
        ViggleApp.carouselData = carousel;

        // When no THINGY item has a program ID, the list stays empty but the broadcast request is
        // still sent.
        List<String> programIds = new ArrayList<String>();
        if (carousel != null && carousel.getCarouselItems() != null) {

            for (CarouselItem cItem : carousel.getCarouselItems()) {
                if (cItem.getItemType() == CarouselItem.CarouselType.CAROUSEL_TYPE_THINGY) {
                    if (cItem.getAdThingy() != null && cItem.getAdThingy().getEngagement() != null &&
                            StringUtils.isNotEmpty(cItem.getAdThingy().getEngagement().getShowProgramID())) {
                        programIds.add(cItem.getAdThingy().getEngagement().getShowProgramID());
                    }
                } else if (cItem.getItemType() == CarouselItem.CarouselType.CAROUSEL_TYPE_AD) {
                    // Kick off preloading of the ad.
                    if (cItem.getAdThingy() != null && cItem.getAdThingy().getAdURL() != null) {
                        AdDownloadManager.getInstance().addTask(fragment.getActivity().getApplicationContext(), cItem.getAdThingy().getAdURL());
                    }
                }
            }
        }

        sendRequestGetBroadcasts(programIds);
    }

    private void sendRequestGetBroadcasts(final List<String> programIds) {
        // The user lookup is asynchronous, and when no user is available nothing happens. The map
        // keeps its old contents and the spinner stays as it was.
        UserManager.getUser(fragment.getActivity(), new UserListener() {
            @Override public void userUnavailable() {

            }

            @Override public void onUserAvailable(final User user) {

                // Replaces any earlier broadcast request, so only the latest set of program IDs is
                // fetched.
                if (broadcastRequest != null) {
                    ApiDownloadManager.cancelApiRequest(broadcastRequest);
                }
                broadcastRequest = new ApiRequest();
                broadcastRequest.setRequestUrl(BootstrapUtil.getNextBroadcastURL());
                // The headend comes from the user's primary TV provider, which is why the request
                // waits for the user lookup.
                broadcastRequest.getParams().put("headend_id", user.getPrimaryTvProvider());

                for (String programId : programIds) {
                    broadcastRequest.getProgramIds().add(programId);
                }

                ApiDownloadManager.scheduleApiRequest(broadcastRequest, fragment.getActivity(), generateBroadcastsApiRequestListener());
            }
        });
    }

    private ApiRequestListener generateBroadcastsApiRequestListener() {
        return new ApiRequestListener() {
            @Override public void onDataAvailable(final ResponseWrapper data) {
                processBroadcastData(data);
            }

            @Override public void onApiRequestError(final List<ResponseError> errors) {
                ErrorDialogUtil.handleNetworkErrorAndDialogs(fragment.getActivity(), errors, new ErrorDialogUtil.ErrorDialogUtilInterface() {
                    @Override public void recoveredSuccessfullyFromError() {
                        // A broadcast error also retries from refreshCarousel, so both requests
                        // are fetched again.
                        refreshCarousel();
                    }
                });
            }

            @Override public boolean isListeningForRequest(final String requestId) {
                return false;
            }
        };
    }

    private void processBroadcastData(final ResponseWrapper data) {
        Broadcasts broadcasts = (Broadcasts) data.getData();

        // Cleared before the response is checked. A null or empty response leaves the map empty
        // and skips revealing the pager and notifying the adapter.
        programIdToBroadcastDataMap.clear();

        if (broadcasts != null && broadcasts.getBroadcasts() != null && broadcasts.getBroadcasts().size() > 0) {
            for (BroadcastData bd : broadcasts.getBroadcasts()) {
                // Keyed by the submitted program ID. If two broadcasts share an ID, the later one
                // replaces the earlier.
                programIdToBroadcastDataMap.put(bd.getSubmittedProgramId(), bd);
            }

            // Position 1 is the first carousel item under the p - 1 mapping, so the pager opens on
            // that item and not on position 0.
            featuredShowViewpager.setCurrentItem(1, false);

            featuredShowSpinner.setVisibility(View.GONE);
            featuredShowViewpager.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

        // Cleared whether or not any broadcasts came back.
        ViggleApp.broadcastDataIsDirty = false;
    }

    /**
     * Acts only when the count changes. It then resets the highlight to the first dot and hides
     * the dots.
     */
    private void updateDotsLayout(int numDots) {
        if (dotsLayout != null && dotsLayout.getNumberOfDots() != numDots) {
            dotsLayout.setNumberOfDots(numDots);
            dotsLayout.setCurrentDot(0);
            dotsLayout.hide();
        }
    }


    /**
     * True once the adapter reports at least one page.
     */
    public boolean hasData() {
        return (adapter != null && adapter.getCount() != 0);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

}
