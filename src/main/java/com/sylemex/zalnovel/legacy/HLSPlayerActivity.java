/*
 * Plays one HLS stream, named by the launching intent's data URI, in a StyledPlayerView with
 * ExoPlayer, optionally under DRM and with ads. onCreate builds the shared HTTP data source
 * factory and cookie handler. Lifecycle callbacks then pair initializePlayer with releasePlayer,
 * which saves playWhenReady, media item index and position in fields so that a rebuilt player
 * resumes where the old one stopped. initializePlayer reads the DRM, decoder and ad-tag extras and
 * builds a player only when none exists. It then wraps the HLS source from createMediaSource in an
 * AdsMediaSource when an ad tag is given. The ads loader and its overlay survive player rebuilds
 * and are torn down only by releaseAdsLoader.
 */
package com.sylemex.zalnovel.legacy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.source.MediaSource;
import app.ui.AdMediaSourceFactory;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;








import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.UUID;

/**
 * An activity that plays media (an HLS recording, from the intent's data) using {@link ExoPlayer}.
 */
public class HLSPlayerActivity extends Activity implements View.OnClickListener,
		StyledPlayerView.ControllerVisibilityListener {

	/** Bandwidth estimate shared by the data sources and the track selection. */
	public DefaultBandwidthMeter dataSourceHost;
	/**
	 * One cookie store for the whole process; onCreate installs it as the default java.net
	 * CookieHandler, so HTTP connections that consult the default handler keep cookies across
	 * activity instances.
	 */
	public static final CookieManager cookieManager = new CookieManager();

	// Activity lifecycle
	public boolean playWhenReady;
	/**
	 * Saved by releasePlayer; -1 means there is no saved position, and initializePlayer then lets
	 * setMediaSource reset the position instead of seeking.
	 */
	public int resumeWindow;
	public long resumePosition;

	//Ads
	public Uri adTagUri;
	/**
	 * Created together with the ads loader and added to the player view's overlay frame;
	 * releaseAdsLoader empties that frame.
	 */
	public FrameLayout adOverlayLayout;
	/**
	 * Kept across player rebuilds while the intent's ad tag stays the same; adTagUri holds the tag
	 * it was made for.
	 */
	public AdsLoader adsLoader;

	public DefaultDataSource.Factory dataSourceFactory;
	/**
	 * Null whenever released; initializePlayer builds a new one only in that case.
	 */
	public ExoPlayer player;
	public EventLogger eventLogger;
	public Handler mainHandler;
	/** DRM sessions of the current player, when the intent asks for DRM. */
	public DrmSessionManager drmSessionManager;

	public StyledPlayerView playerView;
	public DefaultTrackSelector trackSelector;

	static {
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	@Override
	public void onClick(View view) {
	}

	/** The controls' visibility is not tracked. */
	@Override
	public void onVisibilityChanged(int visibility) {
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		playWhenReady = true;
		resumeWindow = -1;
		// Same starting state as after onNewIntent: autoplay and no resume position, so the first
		// prepare starts from the stream's default position.
		resumePosition = -9223372036854775807L;

		ZalnovelAPP application = (ZalnovelAPP) getApplication();
		String userAgent = application.userAgent;
		dataSourceHost = DefaultBandwidthMeter.getSingletonInstance(application);
		// Both the HTTP factory and the wrapping DefaultDataSource report transfers to the
		// bandwidth meter, which is also handed to the player so adaptive track selection uses the
		// same estimate.
		dataSourceFactory = new DefaultDataSource.Factory(application,
				new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(dataSourceHost))
				.setTransferListener(dataSourceHost);
		mainHandler = new Handler();
		// Replaces whatever default handler the process had, but only once; later activity
		// instances find this manager already installed.
		if (CookieHandler.getDefault() != cookieManager) {
			CookieHandler.setDefault(cookieManager);
		}

		setContentView(R.layout.player_activity);
		findViewById(R.id.root).setOnClickListener(this);
		playerView = findViewById(R.id.player_view);
		playerView.setControllerVisibilityListener(this);
		playerView.requestFocus();

	}

	@Override
	public final void onStart() {
		super.onStart();
		// From API 24 an activity can stay visible while paused in multi-window mode, so the
		// player lives from onStart to onStop there, and from onResume to onPause on older
		// versions.
		if (Util.SDK_INT > 23) {
			initializePlayer();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The null check also covers newer versions when onStart left no player, for example after
		// onNewIntent released it while the activity stayed started.
		if (Util.SDK_INT <= 23 || player == null) {
			initializePlayer();
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (Util.SDK_INT <= 23) {
			releasePlayer();
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		if (Util.SDK_INT > 23) {
			releasePlayer();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// The ads loader outlives player releases in onPause and onStop, so it is freed only here.
		releaseAdsLoader();
	}

	@Override
	public final void onNewIntent(Intent intent) {
		// releasePlayer stores the old item's position; the resets below discard it so the new
		// intent's media starts fresh, and setIntent makes the next initializePlayer read the new
		// data and extras.
		releasePlayer();
		playWhenReady = true;
		resumeWindow = -1;
		resumePosition = -9223372036854775807L;
		setIntent(intent);
	}

	// Activity input

	@Override
	public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// The player view gets the first chance at each key, for media keys and controller
		// navigation; keys it does not handle go to the activity.
		return playerView.dispatchKeyEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked, matching the single READ_EXTERNAL_STORAGE request from
		// initializePlayer; a grant retries initializePlayer, which then prepares the source, and
		// a denial closes the activity.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			initializePlayer();
		} else {
			finish();
		}
	}

	// internal methods

	public final DefaultDrmSessionManager createDrmSessionManager(UUID uuid, String licenseUrl,
			String[] keyRequestPropertiesArray, boolean multiSession) throws UnsupportedDrmException {
		// License requests go over HTTP with the app's user agent, and any key request properties
		// are added as extra request headers.
		ZalnovelAPP application = (ZalnovelAPP) getApplication();
		DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(application.userAgent);
		HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, dataSourceFactory);
		if (keyRequestPropertiesArray != null) {
			// The properties come as name/value pairs.
			for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
				// An odd-length array drops its last entry: with 5 entries the loop runs for i = 0
				// and 2, setting pairs (0,1) and (2,3), and stops because 4 is not below 4.
				drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
			}
		}
		try {
			// Opening and releasing a framework MediaDrm checks that the device supports the
			// scheme before the manager is built; an UnsupportedDrmException passes through
			// unchanged and any other failure is wrapped as an instantiation error.
			FrameworkMediaDrm.newInstance(uuid).release();
		} catch (UnsupportedDrmException e) {
			throw e;
		} catch (Exception e) {
			throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
		}
		return new DefaultDrmSessionManager.Builder()
				.setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
				.setMultiSession(multiSession)
				.build(drmCallback);
	}

	public final void initializePlayer() {

		Intent intent = getIntent();
		// An existing player is reused, for example after the permission callback, so the DRM and
		// renderer extras are read only when a new one is built.
		boolean needNewPlayer = player == null;
		if (needNewPlayer) {

			AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
			trackSelector = new DefaultTrackSelector(this, adaptiveTrackSelectionFactory);
			eventLogger = new EventLogger();
			String action = "drm_scheme";
			DefaultDrmSessionManager drmSessionManager = null;
			// Either extra turns on DRM, and drm_scheme wins when both are present; its value is a
			// scheme name in any letter case or a UUID string.
			if (intent.hasExtra(action) || intent.hasExtra(action + "_uuid")) {
				String drmLicenseUrl = intent.getStringExtra("drm_license_url");
				String[] keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties");
				boolean multiSession = intent.getBooleanExtra("drm_multi_session", false);
				try {
					String drmSchemeExtra = intent.hasExtra(action) ? action : action + "_uuid";
					String drmSchemeStr = intent.getStringExtra(drmSchemeExtra);
					String drmScheme = drmSchemeStr == null ? null : drmSchemeStr.toLowerCase(java.util.Locale.US);
					UUID drmSchemeUuid;
					switch (drmScheme) {
					case "widevine":
						drmSchemeUuid = C.WIDEVINE_UUID;
						break;
					case "playready":
						drmSchemeUuid = C.PLAYREADY_UUID;
						break;
					case "clearkey":
						drmSchemeUuid = C.CLEARKEY_UUID;
						break;
					default:
						try {
							// A value that is neither a known name nor a valid UUID leaves
							// drmSchemeUuid null, so no manager is made.
							drmSchemeUuid = UUID.fromString(drmSchemeStr);
						} catch (RuntimeException e) {
							drmSchemeUuid = null;
						}
						break;
					}
					if (drmSchemeUuid != null) {
						drmSessionManager = createDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray, multiSession);
					}

				} catch (UnsupportedDrmException e) {
					// Left without a session manager; the check below stops here.
				}

				// When DRM was asked for but no manager could be built, the method returns before
				// creating a player, so player stays null and nothing plays.
				if (drmSessionManager == null) {
					return;
				}
			}

			boolean preferExtensionDecoders = intent.getBooleanExtra("prefer_extension_decoders", false);
			// Stored for createMediaSource, which attaches it to the HLS source.
			this.drmSessionManager = drmSessionManager;
			// PREFER tries extension decoders before the platform ones; ON uses them only as a
			// fallback.
			DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
					.setExtensionRendererMode(preferExtensionDecoders
							? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
							: DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
			player = new ExoPlayer.Builder(this, renderersFactory)
					.setTrackSelector(trackSelector)
					.setLoadControl(new DefaultLoadControl())
					.setBandwidthMeter(dataSourceHost)
					.build();
			player.addListener(new PlayerEventListener());
			player.addAnalyticsListener(eventLogger);
			// Restores the play or pause state saved by releasePlayer.
			player.setPlayWhenReady(playWhenReady);
			playerView.setPlayer(player);

		}

		Uri[] uris = new Uri[1];
		uris[0] = intent.getData();

		boolean permissionsGranted = true;
		// URIs with no scheme or a file scheme need storage permission on API 23 and later; the
		// request is asynchronous, so this call stops here and onRequestPermissionsResult calls
		// initializePlayer again.
		if (Util.SDK_INT >= 23) {
			String scheme = uris[0].getScheme();
			if ((TextUtils.isEmpty(scheme) || scheme.equals("file"))
					&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
				permissionsGranted = false;
			}
		}
		if (!permissionsGranted) {
			return;
		}

		// True only after releasePlayer has stored a media item index.
		boolean haveResumePosition = resumeWindow != -1;
		HlsMediaSource hlsSource = createMediaSource(uris[0], mainHandler, eventLogger);
		MediaSource mediaSource = hlsSource;

		String adTagUriString1 = intent.getStringExtra("ad_tag_uri");
		if (null != adTagUriString1) {

			Uri adTagUri1 = Uri.parse(adTagUriString1);
			// A different tag invalidates the existing loader; releasing it also clears adTagUri
			// and the overlay, so a new loader is built below.
			if (!adTagUri1.equals(adTagUri)) {
				releaseAdsLoader();
				adTagUri = adTagUri1;
			}

			Uri adTagUri = Uri.parse(adTagUriString1);
			AdsMediaSource mediaSource1 = null;
			try {

				// The IMA ads loader is created by reflection through its (Context, Uri)
				// constructor; if the class is absent, ClassNotFoundException leaves mediaSource1
				// null and the plain HLS source plays without ads.
				Class<?> loaderClass = Class.forName("com.google.android.exoplayer2.ext.ima.ImaAdsLoader");
				if (null == adsLoader) {
					adsLoader = loaderClass.asSubclass(AdsLoader.class).getConstructor(Context.class, Uri.class)
							.newInstance(this, adTagUri);
					adOverlayLayout = new FrameLayout(this);
					playerView.getOverlayFrameLayout().addView(adOverlayLayout);
				}
				// A kept loader is handed the player too, as it may have been rebuilt since.
				adsLoader.setPlayer(player);

				// The ads' own media are built by this activity's createMediaSource (app.ui.AdMediaSourceFactory).
				AdMediaSourceFactory adMediaSourceFactory = new AdMediaSourceFactory(this);

				mediaSource1 = new AdsMediaSource(hlsSource, new DataSpec(adTagUri), adTagUri, adMediaSourceFactory,
						adsLoader, playerView);
			} catch (ClassNotFoundException e) {
			} catch (Exception e) {
				// Any other reflection or construction failure is rethrown unchecked.
				throw new RuntimeException(e);
			}

			if (null != mediaSource1) {
				mediaSource = mediaSource1;
			}
		} else {
			// With no ad tag, any loader left from an earlier intent is dropped.
			releaseAdsLoader();
		}

		// Seeking before setMediaSource holds because resetPosition is false in this case, so the
		// player keeps the saved index and position.
		if (haveResumePosition) {
			player.seekTo(resumeWindow, resumePosition);
		}

		// Prepare the player with the chosen source; the position is reset unless resuming.
		player.setMediaSource(mediaSource, !haveResumePosition);
		player.prepare();
	}

	public final HlsMediaSource createMediaSource(Uri uri, Handler handler, EventLogger listener) {
		// Built on the factory from onCreate, so HLS requests share its user agent and bandwidth
		// estimator. Failed loads are retried 3 times.
		HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory)
				.setExtractorFactory(HlsExtractorFactory.DEFAULT)
				.setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3))
				.setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory());
		// The manager is copied into a local, so this source keeps the one current when it was
		// built; the provider returns it for every media item.
		if (drmSessionManager != null) {
			final DrmSessionManager manager = drmSessionManager;
			factory.setDrmSessionManagerProvider(mediaItem -> manager);
		}
		return factory.createMediaSource(MediaItem.fromUri(uri));
	}

	public final void releaseAdsLoader() {
		// Clearing adTagUri makes the next ad tag count as new, and removing the overlay views
		// also detaches adOverlayLayout from the player view.
		if (adsLoader != null) {
			adsLoader.release();
			adsLoader = null;
			adTagUri = null;
			playerView.getOverlayFrameLayout().removeAllViews();
		}
	}

	public final void releasePlayer() {
		if (player != null) {
			// Saved before release so the next initializePlayer resumes with the same play state,
			// item and position; a negative position is clamped to 0, e.g. -5 becomes 0.
			playWhenReady = player.getPlayWhenReady();
			resumeWindow = player.getCurrentMediaItemIndex();
			resumePosition = Math.max(0, player.getCurrentPosition());
			// Releasing the player drops its listeners and the surface it owns.
			player.release();
			player = null;
			// Dropped so that the next build creates a fresh track selector and event logger along
			// with the new player.
			trackSelector = null;
			eventLogger = null;
		}
	}

	/**
	 * Added to each new player; every callback here is empty, so it reacts to no events.
	 */
	public final class PlayerEventListener implements Player.Listener {
		@Override
		public final void onTracksChanged(Tracks tracks) {
		}

		@Override
		public final void onPlaybackStateChanged(int playbackState) {
		}

		@Override
		public final void onIsLoadingChanged(boolean isLoading) {
		}

		@Override
		public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
		}

	}

}
