package com.sylemex.zalnovel.legacy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import ads.AdLoader;
import ads.AdsSource;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.drm.j;

import hls.ExtractorFactories;
import hls.HlsDataSourceProvider;
import hls.HlsSource;

import playback.DefaultLoadControl;
import playback.PlaybackPreparer;
import playback.PlaybackSnapshot;
import playback.PlayerConstants;
import playback.PlayerContract;
import playback.PlayerCore;
import playback.RendererFactory;
import playback.SimplePlayer;

import source.LoaderFactory;

import trackselection.AdaptiveSelection;
import trackselection.DefaultSelector;
import trackselection.SelectionArray;

import app.ui.TrackIndexSource;

import upstream.BandwidthEstimator;
import upstream.DataSourceProvider;
import upstream.HttpSourceProvider;

import util.PlatformUtil;
import util.PlaybackLogger;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.UUID;

/**
 * An activity that plays media using {@link SimplePlayer}.
 */
public class HLSPlayerActivity extends Activity implements View.OnClickListener, PlaybackPreparer,
		com.google.android.exoplayer2.ui.a_2.d_2 {

	// Static fields.
	public static final BandwidthEstimator dataSourceHost = new BandwidthEstimator();
	/**
	 * Shared by every instance; line 110 installs it as the process-wide default cookie handler.
	 */
	public static final CookieManager cookieManager = new CookieManager();

	// Activity lifecycle
	public boolean playWhenReady;
	public int resumeWindow;
	public long resumePosition;

	//Ads
	public Uri adTagUri;
	public FrameLayout adOverlayLayout;
	public AdLoader adsLoader;

	public DataSourceProvider dataSourceFactory;
	public SimplePlayer player;
	public PlaybackLogger eventLogger;
	public Handler mainHandler;

	public com.google.android.exoplayer2.ui.b_2 playerView;
	public DefaultSelector trackSelector;

	static {
		// Only cookies whose domain matches the host that set them are stored.
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		playWhenReady = true;
		resumeWindow = -1;
		// Only read when resumeWindow is not -1, so this value is never used for a seek.
		resumePosition = -9223372036854775807L;

		ZalnovelAPP application = (ZalnovelAPP) getApplication();
		String userAgent = application.userAgent;
		dataSourceFactory = new DataSourceProvider(application, dataSourceHost, new HttpSourceProvider(userAgent, dataSourceHost));
		mainHandler = new Handler();
		// Only installed once, so recreating the activity does not replace a handler already in
		// place.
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
		// Above API 23 the player lives from onStart to onStop; at 23 and below, from onResume to
		// onPause.
		if (PlatformUtil.SDK_INT > 23) {
			initializePlayer();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Also retries when no player exists yet, e.g. after a DRM failure or a pending permission
		// request made initializePlayer return early.
		if (PlatformUtil.SDK_INT <= 23 || player == null) {
			initializePlayer();
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (PlatformUtil.SDK_INT <= 23) {
			releasePlayer();
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		if (PlatformUtil.SDK_INT > 23) {
			releasePlayer();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		releaseAdsLoader();
	}

	@Override
	public final void onNewIntent(Intent intent) {
		// Release saves the old position, so the resume state is reset afterwards to start the new
		// intent's media from the beginning.
		releasePlayer();
		playWhenReady = true;
		resumeWindow = -1;
		resumePosition = -9223372036854775807L;
		setIntent(intent);
	}

	// Activity input

	@Override
	public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// The player view gets each key first; the activity sees it only if the view declines it.
		return playerView.dispatchKeyEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result means the request was cancelled, which closes the screen the same way a
		// denial does.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			initializePlayer();
		} else {
			finish();
		}
	}

	// internal methods

	public final DefaultDrmSessionManager createDrmSessionManager(UUID uuid, String licenseUrl,
			String[] keyRequestPropertiesArray, boolean multiSession) throws UnsupportedDrmException {
		ZalnovelAPP application = (ZalnovelAPP) getApplication();
		HttpSourceProvider dataSourceFactory = new HttpSourceProvider(application.userAgent, null);
		j drmCallback = new j(licenseUrl, dataSourceFactory);
		if (keyRequestPropertiesArray != null) {
			// The properties come as name/value pairs.
			for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
				synchronized (drmCallback.c) {
					drmCallback.c.put(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
				}
			}
		}
		com.google.android.exoplayer2.drm.i_2 mediaDrm;
		// Any failure building the media DRM object becomes UnsupportedDrmException, so the caller
		// handles a single type.
		try {
			mediaDrm = new com.google.android.exoplayer2.drm.i_2(uuid);
		} catch (UnsupportedSchemeException e) {
			throw new UnsupportedDrmException(e);
		} catch (Exception e) {
			throw new UnsupportedDrmException(e);
		}
		return new DefaultDrmSessionManager<>(uuid, mediaDrm, drmCallback, mainHandler, eventLogger, multiSession);
	}

	public final void initializePlayer() {

		Intent intent = getIntent();
		// An existing player is kept; only a new source is prepared into it.
		boolean needNewPlayer = player == null;
		if (needNewPlayer) {

			AdaptiveSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveSelection.Factory(dataSourceHost);
			trackSelector = new DefaultSelector(adaptiveTrackSelectionFactory);
			eventLogger = new PlaybackLogger(trackSelector);
			String action = "drm_scheme";
			DefaultDrmSessionManager drmSessionManager = null;
			// DRM is requested by either extra; "drm_scheme" wins when both are present.
			if (intent.hasExtra(action) || intent.hasExtra(action + "_uuid")) {
				String drmLicenseUrl = intent.getStringExtra("drm_license_url");
				String[] keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties");
				boolean multiSession = intent.getBooleanExtra("drm_multi_session", false);
				try {
					String drmSchemeExtra = intent.hasExtra(action) ? action : action + "_uuid";
					String drmSchemeStr = intent.getStringExtra(drmSchemeExtra);
					// Known scheme names match case-insensitively; anything else must parse as a
					// UUID from the original string, or the scheme is null.
					String drmScheme = PlatformUtil.toLowerInvariant(drmSchemeStr);
					UUID drmSchemeUuid;
					switch (drmScheme) {
					case "widevine":
						drmSchemeUuid = PlayerConstants.WIDEVINE_UUID;
						break;
					case "playready":
						drmSchemeUuid = PlayerConstants.PLAYREADY_UUID;
						break;
					case "clearkey":
						drmSchemeUuid = PlayerConstants.CLEARKEY_UUID;
						break;
					default:
						try {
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

				// DRM was asked for but is unavailable, so no player is built; player stays null
				// and onResume tries again.
				if (drmSessionManager == null) {
					return;
				}
			}

			boolean preferExtensionDecoders = intent.getBooleanExtra("prefer_extension_decoders", false);
			RendererFactory renderersFactory = new RendererFactory(this, drmSessionManager);
			player = new SimplePlayer(renderersFactory, trackSelector, new DefaultLoadControl());
			player.addListener(new PlayerEventListener());
			player.addListener(eventLogger);
			player.videoDebugListeners.add(eventLogger);
			player.audioDebugListeners.add(eventLogger);
			player.metadataOutputs.add(eventLogger);
			player.setPlayWhenReady(playWhenReady);
			playerView.setPlayer(player);
			playerView.setPlaybackPreparer(this);

		}

		Uri[] uris = new Uri[1];
		uris[0] = intent.getData();

		boolean permissionsGranted = true;
		if (PlatformUtil.SDK_INT >= 23) {
			String scheme = uris[0].getScheme();
			// An empty or file scheme reads local storage; the request's result calls
			// initializePlayer again, which reuses the player built above.
			if ((TextUtils.isEmpty(scheme) || scheme.equals("file"))
					&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
				permissionsGranted = false;
			}
		}
		if (!permissionsGranted) {
			return;
		}

		// -1 is the "no saved position" marker set in onCreate and onNewIntent.
		boolean haveResumePosition = resumeWindow != -1;
		HlsSource hlsSource = createMediaSource(uris[0], mainHandler, eventLogger);
		Object mediaSource = hlsSource;

		String adTagUriString1 = intent.getStringExtra("ad_tag_uri");
		if (null != adTagUriString1) {

			Uri adTagUri1 = Uri.parse(adTagUriString1);
			// A different tag needs a new loader; releasing clears adTagUri and the overlay.
			if (!adTagUri1.equals(adTagUri)) {
				releaseAdsLoader();
				adTagUri = adTagUri1;
			}

			Uri adTagUri = Uri.parse(adTagUriString1);
			AdsSource mediaSource1 = null;
			try {

				// The ads extension is loaded by reflection; if the class is absent, the content
				// plays without ads. Any other failure is rethrown.
				Class<?> loaderClass = Class.forName("com.google.android.exoplayer2.ext.ima.ImaAdsLoader");
				if (null == adsLoader) {
					adsLoader = loaderClass.asSubclass(AdLoader.class).getConstructor(Context.class, Uri.class)
							.newInstance(this, adTagUri);
					// The overlay is created together with the loader and removed in
					// releaseAdsLoader.
					adOverlayLayout = new FrameLayout(this);
					playerView.getOverlayFrameLayout().addView(adOverlayLayout);
				}

				TrackIndexSource trackIndexSource = new TrackIndexSource(this);

				mediaSource1 = new AdsSource(hlsSource, trackIndexSource, adsLoader,
						adOverlayLayout, mainHandler, eventLogger);
			} catch (ClassNotFoundException e) {
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			if (null != mediaSource1) {
				mediaSource = mediaSource1;
			}
		} else {
			// No ad tag in this intent, so any loader left from an earlier one is dropped.
			releaseAdsLoader();
		}

		if (haveResumePosition) {
			// Seeks before preparing so the prepare below keeps this position instead of resetting
			// it.
			player.seekTo(resumePosition, resumeWindow);
		}

		// Prepare the player with the chosen source; the position is reset unless resuming.
		int resetPosition = haveResumePosition ? 0 : 1;
		PlayerCore core = player.core;
		if (resetPosition != 0) {
			core.savedWindowIndex = 0;
			core.savedPeriodIndex = 0;
			core.savedPositionMs = 0L;
		} else {
			core.savedWindowIndex = core.getCurrentWindowIndex();
			// While the position is masked, the saved period index is kept as is.
			core.savedPeriodIndex = core.shouldMaskPosition() ? core.savedPeriodIndex : core.playbackInfo.periodId.periodIndex;
			core.savedPositionMs = core.getCurrentPosition();
		}
		PlaybackSnapshot info = core.playbackInfo;
		PlaybackSnapshot preparingInfo = new PlaybackSnapshot(info.timeline, info.manifest, info.periodId,
				info.startPositionUs, info.contentPositionUs, 2, false, info.trackSelectorResult);
		// Marks a prepare as outstanding before the message reaches the internal handler, which
		// receives resetPosition as arg1 and the source as obj.
		core.pendingPrepare = true;
		core.pendingOperations++;
		((Handler) core.internalPlayer.handlerWrapper.handler).obtainMessage(0, resetPosition, 0, mediaSource).sendToTarget();
		core.updatePlaybackInfo(preparingInfo, false, 4, 1, false);
	}

	public final HlsSource createMediaSource(Uri uri, Handler handler, AdsSource.EventListener listener) {
		// Built on the factory from onCreate, so HLS requests share its user agent and bandwidth
		// estimator.
		return new HlsSource(uri, new HlsDataSourceProvider(dataSourceFactory), ExtractorFactories.DEFAULT, new LoaderFactory(), 3,
				handler, listener, new com.google.android.exoplayer2.source.hls.playlist.c_2());
	}

	public final void releaseAdsLoader() {
		if (adsLoader != null) {
			adsLoader.release();
			adsLoader = null;
			// Clearing the tag makes the next ad tag count as changed, so a new loader is built.
			adTagUri = null;
			playerView.getOverlayFrameLayout().removeAllViews();
		}
	}

	public final void releasePlayer() {
		if (player != null) {
			playWhenReady = player.core.playWhenReady;
			resumeWindow = player.getCurrentWindowIndex();
			// A negative position is clamped to 0 so it can be used for the next seek.
			resumePosition = Math.max(0, player.getCurrentPosition());
			SimplePlayer releasedPlayer = player;
			PlayerCore core = releasedPlayer.core;
			// The internal player is released first; pending event callbacks are then dropped so
			// no listener runs after release.
			core.internalPlayer.release();
			core.eventHandler.removeCallbacksAndMessages(null);
			releasedPlayer.removeSurfaceCallbacks();
			Surface surface = releasedPlayer.surface;
			if (surface != null) {
				// Only a surface the player owns is released here.
				if (releasedPlayer.ownsSurface) {
					surface.release();
				}
				releasedPlayer.surface = null;
			}
			// A null player makes the next initializePlayer build a new one; the selector and
			// logger belong to that player and are rebuilt too.
			player = null;
			trackSelector = null;
			eventLogger = null;
		}
	}

	/**
	 * All events are accepted and ignored.
	 */
	public final class PlayerEventListener extends PlayerContract.EventAdapter {
		@Override
		public final void onTrackSelectionsChanged(SelectionArray array) {
		}

		@Override
		public final void onPlaybackChanged() {
		}

		@Override
		public final void onLoadingChanged() {
		}

		@Override
		public final void onPositionChanged() {
		}

	}

}
