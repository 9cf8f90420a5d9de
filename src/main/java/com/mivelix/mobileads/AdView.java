package com.mivelix.mobileads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivelix.mobileads.data.Constants;
import com.mivelix.mobileads.data.RequestData;
import com.mivelix.sdk.AdState;
import com.mivelix.sdk.IAdState;
import com.mivelix.sdk.Session;
import com.mivelix.sdk.Tools;
import com.mivelix.sdk.Utils;
import com.mivelix.sdk.exception.InvalidAdViewStateException;
import com.mivelix.sdk.exception.InvalidThreadException;
import com.mivelix.sdk.request.IAbortableRequest;
import com.mivelix.sdk.utils.BitmapFetchTask;
import com.mivelix.sdk.utils.IBitmapFetchListener;
import com.mivelix.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * LinearLayout that shows one weighted-random image creative chosen from setExtraData input, and
 * also drives throttled ad-server requests.
 */
public class AdView extends LinearLayout implements IErrorAndStateListener {
	static final String TAG = "MivelixAdView";
	static boolean sIsShowingNow; 
	boolean mIsInterstitial;

	private static Logger LOG = Logger.getInstance();
	private static final int REQUEST_THROTTLE = 10000;
	private static AtomicInteger sBannerCount = new AtomicInteger(0);

	// to support multiple banner requests
	String mAdViewId;
	AttributeSet mAttributeSet;
	IAdaptorController mActiveController;
	ErrorAndState mErrorAndState;
	// current requested ad state
	private IAdState mState;
	boolean mIsHidden = true;
	volatile boolean mIsPaused;
	Handler mMainHandler = new Handler(Looper.getMainLooper());
	int mRefreshInterval;
	int mServerSideRefreshInterval;
	long mLastSentTime;
	// A flag indicating if this AdView is destroyed.
	private boolean mIsDestroyed;
	private final AutoRefresh mRefresher = new AutoRefresh(this);
	IAdListener mClientListener;
	final Object mLock = new Object();
	Runnable mLoadTimeLimit;
	// To hold last request data
	private RequestData mRequestData;
	Set<FailedItem> mFailedToShowComponents;
	// indicate if the last request was made in PRECACHE mode or not.
	private boolean mPrecacheRequest;
	private boolean mPrecacheRequestSuccessfullyFinished;
	// To hold the request which is currently being executed
	private IAbortableRequest mCurrentRequest;
	// save the context of application
	Context mContext = null;
	IAdAdaptorEvent mAdEvent = null;
	private Map<String, String> mClientTargetParams;
	private String mExtraData;
	private ArrayList<EligibleCreativeItem> mEligibleCreatives;
	private int mEligibleCreativeSelected;
	private String mImageBase;
	String mImageUrl;
	private BitmapFetchTask mTask;
	private ImageView mImageView;
	
	public AdView(Context context) {
		this(context, null);
		// mContext is already set by the delegated constructor.
		mContext = context;
	}

	/**
	 * Initialize the Adview
	 * 
	 * @param context
	 * @param attrs
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		mAttributeSet = attrs;
				
		Tools.init(context);

		setClipChildren(false);
		setClipToPadding(false);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		setGravity(Gravity.CENTER);

		mFailedToShowComponents = new HashSet<FailedItem>(10);

		mRequestData = new RequestData();
		populateRequestData(context);

		initializeView();
		mState = new AdState(context, mAdViewId);
	}
	
	/**
	 * Sets up the ID of the view if it still needs one, and initializes the
	 * default ad view id and the view state.
	 */
	private void initializeView() {
		if (getId() == View.NO_ID) {
			// The hash sum may wrap around; only a non-NO_ID value is needed.
			setId(super.hashCode() + hashCode());
		}
		mAdViewId = Constants.DEFAULT_VIEW_ID;
		mErrorAndState = new ErrorAndState();
		mErrorAndState.setAdViewState(AdViewState.IDLE);
	}

	/**
	 * Saving session uid and other info
	 * 
	 * @param context
	 */
	private void populateRequestData(Context context) {
		mRequestData.setSessionUid(Session.sSessionUid);
		// save screen parameters
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = Utils.GetScreenSize(wm.getDefaultDisplay());
		// Stored as "WIDTHxHEIGHT", e.g. "1080x1920".
		mRequestData.setScreenSize(new StringBuilder().append(size.x).append("x").append(size.y).toString());
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		LOG.d(mAdViewId, "Has focus : " + hasWindowFocus);
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * Returns whether this AdView is destroyed or not.
	 * 
	 * @return true if this AdView is destroyed, false otherwise.
	 */
	final boolean isDestroyed() {
		return mIsDestroyed;
	}

	void removeCallback(Runnable callback) {
		Handler handler = mMainHandler;
		if (handler != null) {
			handler.removeCallbacks(callback);
		}
	}

	private class EligibleCreativeItem {
		int weight;
		String imageFileName;
		String filterPackage;
		String requiredPackage;
		String destUrl;
	}

	/**
	 * Format: ';'-separated records of weight,image,filterPackage,requiredPackage,destUrl. Records
	 * without exactly five fields are dropped. An empty destUrl also drops the record, because
	 * split removes trailing empty fields. A non-integer weight throws. Each call replaces the
	 * creative list.
	 */
	public void setExtraData(String extraData, String imageBase){
		String[] splittedData;
		String[] splittedApp;
		
		mExtraData = extraData;
		mImageBase = imageBase;
		mEligibleCreatives = new ArrayList<EligibleCreativeItem>();
		
		splittedApp = mExtraData.split(";");
		for(int i = 0; i < splittedApp.length; i++) {
			splittedData = splittedApp[i].split(",");
			if (splittedData.length == 5) {
				EligibleCreativeItem item = new EligibleCreativeItem();
				
				item.weight = Integer.parseInt(splittedData[0]);
				item.imageFileName = splittedData[1];
				item.filterPackage = splittedData[2];
				item.requiredPackage = splittedData[3];
				item.destUrl = splittedData[4];
				
				mEligibleCreatives.add(item);
			}
		}
	}
	
	public void setAdEventListener(IAdAdaptorEvent eventHandler) {

		mAdEvent = eventHandler;
	}
	
	/**
	 * setExtraData must run first, since it creates the list. An empty package string means no
	 * condition.
	 */
	private void filterEligibleCreatives() {
		// remove item if filter packages are installed 
		for(Iterator<EligibleCreativeItem> it = mEligibleCreatives.iterator(); it.hasNext();) {
			EligibleCreativeItem item = it.next();
			if ((!item.filterPackage.equals("")) && (Utils.checkAppInstalled(item.filterPackage) == true)) {
				it.remove();
			}
		}
		
		// remove item if required packages are not installed
		for(Iterator<EligibleCreativeItem> it = mEligibleCreatives.iterator(); it.hasNext();) {
			EligibleCreativeItem item = it.next();
			if ((!item.requiredPackage.equals("")) && (Utils.checkAppInstalled(item.requiredPackage) == false)) {
				it.remove();
			}
		}
	}
	
	/**
	 * Returns -1 when no creative is left. With weights 1 and 3, n is in 0..3: 0 picks index 0 and
	 * 1-3 pick index 1, so each creative is shown in proportion to its weight.
	 */
	private int getWeightedCreative() {
		int totalWeight = 0;
	    int result = 0;

		if(mEligibleCreatives.size() == 0) {
			return -1;
		}
		
	    for (int i = 0; i < mEligibleCreatives.size(); i++) {
	        totalWeight += mEligibleCreatives.get(i).weight;
	    }
	  
	    Random rand = new Random();
	    // nextInt throws if the bound is not positive, e.g. when the weights sum to zero or below.
	    int n = rand.nextInt(totalWeight);
	    int s = 0;
	  
	    for (int i = 0; i < mEligibleCreatives.size(); i++) {
	        s += mEligibleCreatives.get(i).weight;
	        
	        if (n < s) {
	            result = i;
	            break;
	        }
	    }
	  
	    return result;
	}
	
	/**
	 * Always returns this. Each successful call cancels the fetch still running for this view and
	 * replaces the ImageView shown before. With no eligible creative, only AdFailedToLoad is sent.
	 */
	public View getAd(String adUnit, String adSizes, boolean isInterstitial) {
		mRequestData.setAdUnit(adUnit);
		mRequestData.setAdSizes(adSizes);
		mIsInterstitial = isInterstitial;
               
		filterEligibleCreatives();
		mEligibleCreativeSelected = getWeightedCreative();
		if(mEligibleCreativeSelected == -1) { // no eligible ads
	        if (mAdEvent != null) {
	            mAdEvent.AdFailedToLoad(TAG, false, "no eligible ads");
	        }
	        return this;
		}
		
		// imageBase must include its own trailing '/' before the file name.
		mImageUrl = "http://" + mImageBase + mEligibleCreatives.get(mEligibleCreativeSelected).imageFileName;
		String destUrl = mEligibleCreatives.get(mEligibleCreativeSelected).destUrl;
		
		Stop();
		mImageView = new ImageView(mContext);
		mImageView.setOnClickListener(new ImageClickListener(mIsInterstitial, destUrl));

		mTask = new BitmapFetchTask(new ImageFetchListener(mIsInterstitial));
		// Set the scaling factor used to scale the resulting bitmap
		mTask.setScale(mContext.getResources().getDisplayMetrics().density);
		mTask.execute(mImageUrl);
		this.removeAllViews();
		this.addView(mImageView);
		
        return this;
    }
	
	public void Stop(){
        if (mTask != null) {
            mTask.cancel(true);
            // Cleared, so a repeated Stop does nothing.
            mTask = null;
        }		
	}
	
	/**
	 * Fetches a new ad for display in this AdView.
	 * 
	 * @throws InvalidThreadException
	 */
	public void sendRequestForAd() throws InvalidAdViewStateException, InvalidThreadException {
		// to send request from the UI thread only
		Utils.confirmMainThread(getContext());
		if (mIsDestroyed) {
			LOG.w(AdView.TAG, "This AdView has been destroyed");
			return;
		}
		// A precache request leaves the paused state unchanged.
		if (!mPrecacheRequest){
			mIsPaused = false;
			mState.setPaused(false); 
		}
		// Showing a precached ad skips both the throttle and the configuration check.
		if (mPrecacheRequestSuccessfullyFinished && !mPrecacheRequest){
			//if the precache for the view has been already requested, 
			//there is no need to send the request again for retrieving the precached data. Show it from the local cache
			notifyAboutToRequest();
			mPrecacheRequestSuccessfullyFinished = false;
			mActiveController.setPrefetchedRequest(false);
			mActiveController.showPrecachedAd();
		}else if (!isTooEarly()) {
			isValidConfiguration(this);
			notifyAboutToRequest();
			removeCallback(mRefresher);
			// Ends the pending precache transaction before a new network request replaces it.
			if(mPrecacheRequestSuccessfullyFinished && mPrecacheRequest){
				mActiveController.getAdaptor().endTransaction(IAdAdaptor.TransactionCode.CODE_CANCELLED);
			}
			startRequest();
		}
	}

	/**
	 * Fetches a new ad with the given load timeout.
	 * 
	 * @throws InvalidAdViewStateException
	 * @param loadTimeout
	 */
	public void sendRequestForAd(final int loadTimeout) throws InvalidAdViewStateException {
		// The old timer is always removed, so a loadTimeout of 0 or less also cancels it.
		removeCallback(mLoadTimeLimit);
		mLoadTimeLimit = null;
		if (loadTimeout > 0) {
			// Start new timer
			mLoadTimeLimit = new Runnable() {				
				@Override
				public void run() {					
					LOG.w(mAdViewId, "Finishing request due load timeout:" + loadTimeout);
					abortCurrentRequest();
					abortCurrentQueue();
					// save error
					setLastError(LastAdError.REQUEST_TIMED_OUT);
				}
			};
			// loadTimeout is in milliseconds. The timer runs on the main thread.
			mMainHandler.postDelayed(mLoadTimeLimit, loadTimeout);
		}

		sendRequestForAd();
	}

	/**
	 * Checks if ad server request is appropriate to send.
	 * 
	 * @param adView
	 * @throws InvalidAdViewStateException
	 */
	private static void isValidConfiguration(final AdView adView)
			throws InvalidAdViewStateException {
		RequestData requestData = adView.mRequestData;
		String adUnit = requestData.getAdUnit();
		String adSizes = requestData.getAdSizes();
		// Every check runs, but only the last failing reason reaches the exception.
		String reason = null;

		if (!Utils.isValidRequestParam(adUnit)) {
			LOG.e(adView.mAdViewId, "Can not make request to server! adUnit id ''"
					+ adUnit + "''is not a valid.");
			reason = "Invalid adunit id: '" + adUnit + "'";
		}
		if (!Utils.isValidRequestParam(adSizes)) {
			LOG.e(adView.mAdViewId, "Can not make request to server! adsizes ''"
					+ adSizes + "''is not a valid.");
			reason = "Invalid adsize: '" + adSizes + "'";
		}
		if (getBannerCount() > 1) {
			if (adView.mAdViewId == Constants.DEFAULT_VIEW_ID) {
				LOG.e(adView.mAdViewId,
						"Can not send request for ad! AdView is in the mutiple banner mode therefore before each request burstlyViewId must be set for each of existing AdView instances!");
				reason = "Invalid burstly view id: '" + adView.mAdViewId + "'";
			}
		}
		if (reason != null) {
			InvalidAdViewStateException e = new InvalidAdViewStateException(
					adUnit, adView.mAdViewId);
			e.setMessage(reason);
			throw e;
		}
	}

	private boolean isTooEarly() {
		// do not send requests more often than the throttle interval allows
		long now = SystemClock.elapsedRealtime();
		long lastSentAgo = now - mLastSentTime;
		// If the last send was 3000 ms ago, buffer is 7000. While mLastSentTime is 0, the first
		// request passes unless the device has been up for less than 10 s.
		int buffer = (int) (REQUEST_THROTTLE - lastSentAgo);
		if (lastSentAgo < REQUEST_THROTTLE) {
			LOG.i(mAdViewId, "Can not send request because its too early. Wait for "
					+ buffer + " milliseconds before sending again...");
			return true;
		}
		LOG.i(mAdViewId, "Sending new request to ads.example with adunit :''"
				+ mRequestData.getAdUnit() + "''...");
		return false;
	}

	// Counts the AdViews attached to a window. isValidConfiguration rejects requests while the count
	// is above 1 and the id is still the default.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		increaseBannerCount();
	}

	@Override
	protected void onDetachedFromWindow() {
		decreaseBannerCount();
		super.onDetachedFromWindow();
	}

	// number of AdView instances on screen, to support multiple banners
	public static int getBannerCount() {
		return sBannerCount.get();
	}

	private static void decreaseBannerCount() {
		sBannerCount.decrementAndGet();
	}

	private static void increaseBannerCount() {
		sBannerCount.incrementAndGet();
	}

	/**
	 * Halt currently pending request, if there is one.
	 */
	void abortCurrentRequest() {
		if (mCurrentRequest != null) {
			LOG.i(mAdViewId, "Cancelling previous request to ad server...");
			mCurrentRequest.abortRequest();
			mCurrentRequest = null;
		}
	}

	/*
	 * Starts new request to the server.
	 */
	void startRequest() {
		// Save must come before prepareRequest, which reloads adUnit and adSizes from mState. The
		// throttle time is stamped before any aborts.
		saveState();
		prepareRequest();
		mLastSentTime = SystemClock.elapsedRealtime();
		abortCurrentRequest();
		abortCurrentQueue();
	}

	void abortCurrentQueue() {
		// TODO: abort current queue
	}

	private void saveState() {
		// save current state
		if (mRequestData.getAdUnit() != null
				&& mRequestData.getAdSizes() != null) {
			mState.setPaused(mIsPaused);
			mState.setRefreshInterval(mRefreshInterval);
			mState.setServerSideRefreshInterval(mRefresher.getServerSideSessionLength());
			mState.setAdUnit(mRequestData.getAdUnit());
			mState.setAdSizes(mRequestData.getAdSizes());
			mState.setSessionUid(mRequestData.getSessionUid());			
			mState.saveState();
		}
	}

	private void prepareRequest() {
		String requestId = Utils.generateUID();
		RequestData.Request requestData = mRequestData.getData();
		requestData.setId(requestId);
		requestData.setPackageName(super.getContext().getPackageName());
		requestData.setRemovedCreatives(getFailedIds(mFailedToShowComponents));
		NetworkInfo networkInfo = Session.GetNetworkInfo(super.getContext());
		String networkInfoStr = "";
		if (networkInfo != null) {
			// Becomes "type,subtype", or "" when there is no active network.
			networkInfoStr = new StringBuilder()
					.append(networkInfo.getType()).append(",")
					.append(networkInfo.getSubtype()).toString();
		}
		requestData.setNetworkInfo(networkInfoStr);			
		// reset adunit and adsizes
		mRequestData.setAdUnit(mState.getAdUnit());
		mRequestData.setAdSizes(mState.getAdSizes());
	}

	private static String getFailedIds(Collection<FailedItem> items) {
		StringBuilder failedRv = new StringBuilder();
		for (Iterator<FailedItem> i = items.iterator(); i.hasNext();) {
			FailedItem item = i.next();
			failedRv.append(item.getRvCr());
			// Separators go only between items, e.g. "a,b,c"; an empty set gives "".
			if (i.hasNext()) {
				failedRv.append(",");
			}
		}
		return failedRv.toString();
	}
	
	private class ImageFetchListener implements IBitmapFetchListener {
		private final boolean mIsInterstitial;

		ImageFetchListener(boolean isInterstitial) {
			mIsInterstitial = isInterstitial;
		}

		/**
		 * Acts on the mImageView and mAdEvent of the AdView that started the fetch.
		 */
		@Override
		public void imageLoaded(final Bitmap png) {
			mImageView.setAdjustViewBounds(true);
			mImageView.setImageBitmap(png);
			if (mAdEvent != null) {
				mAdEvent.AdDidLoad(TAG, mIsInterstitial);
			}
		}

		@Override
		public void imageFailedToLoad() {
			// If failed image fetching : notify that the ad was not loaded.
			LOG.i(TAG, "Image was not fetched. See log for details.");
			if (mAdEvent != null) {
				mAdEvent.AdFailedToLoad(TAG, false, "");
			}
		}
	}
	
	private class ImageClickListener implements OnClickListener {

		private final String mClickUrl;
		private final boolean mIsInterstitial;

		ImageClickListener(boolean isInterstitial, final String clickUrl) {
			mIsInterstitial = isInterstitial;
			mClickUrl = clickUrl;
		}

		@Override
		public void onClick(final View v) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mClickUrl)));
			LOG.i(TAG, "Banner was clicked.");
			if (mAdEvent != null) {
				mAdEvent.AdWasClicked(TAG, mIsInterstitial);
			}
		}
	}

	@Override
	public void setLastError(LastAdError lastError) {
		mErrorAndState.setLastError(lastError);
	}

	@Override
	public void setAdViewState(AdViewState viewState) {
		mErrorAndState.setAdViewState(viewState);
	}

	/**
	 * Empty hook called before each request, including auto-refresh.
	 */
	void notifyAboutToRequest() {}
}
