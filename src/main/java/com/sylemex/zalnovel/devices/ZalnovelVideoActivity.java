/*
 * Plays a video kept in the external cache, downloading its fragments first when the file is
 * missing. onCreate reads the fragment names and count from the intent. checkAndDownload then
 * checks storage permission and either plays a cached file at once or starts a
 * ZalnovelVideoDownloader, whose finish listener plays the video or shows an error and closes.
 * Stopping the activity cancels the downloader, and restarting it after that runs checkAndDownload
 * again.
 */
package com.sylemex.zalnovel.devices;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.stream.ZalnovelVideoDownloader;

import java.io.File;

import compat.DeviceIcons;

import androidx.core.app.ActivityCompat;

import app.data.User;

/**
 * Activity that downloads the video fragments and plays the video.
 */

public class ZalnovelVideoActivity extends ZalnovelActivity
{
	public static final int DEFAULT_RESULT = 0;
	/**
	 * Fragment names from the "video_fragments" extra; the first name also names the output file
	 * in the cache directory.
	 */
	public String[] videoFragments = null;
	/**
	 * Expected number of fragments, 1 when the extra is absent; playVideo compares it with the
	 * array length to choose which file to play.
	 */
	public int fragmentCount;
	public ZalnovelVideoDownloader downloader;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_stream);

		videoFragments = getIntent().getStringArrayExtra("video_fragments");
		fragmentCount = getIntent().getIntExtra("video_fragments_count", 1);

		checkAndDownload();
	}

	/**
	 * Check for WRITE EXTERNAL STORAGE permission before proceeding with the download.
	 */
	public final void checkAndDownload()
	{
		// Without write permission, asks for write and read storage with request code 1;
		// onRequestPermissionsResult calls this method again once that is granted, or finishes on
		// refusal.
		if (DeviceIcons.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
		}
		else
		{
			// A cached <first fragment>.mp4 means the video was already fetched, so it plays
			// without a new download.
			File videoFile = new File(getExternalCacheDir() + "/" + videoFragments[0] + ".mp4");

			if(videoFile.exists())
			{
				findViewById(R.id.pbVideo).setVisibility(View.GONE);
				playVideo();
			}
			else
			{
				findViewById(R.id.pbVideo).setVisibility(View.VISIBLE);

				String token = User.getApiKey(this);

				downloader = new ZalnovelVideoDownloader(videoFragments, fragmentCount, token, this.getExternalCacheDir().getAbsolutePath() + "/", getString(R.string.api_url));
				downloader.setOnDownloadFinishedListener(new ZalnovelVideoDownloader.OnDownloadFinishedListener()
				{
					@Override
					public void onDownloadFinished(int result)
					{
						// 0 means success. 538 gets its own views-limit message, and any other
						// code shows the generic playback error; both error dialogs finish the
						// activity on accept.
						if (result == DEFAULT_RESULT)
						{
							findViewById(R.id.pbVideo).setVisibility(View.GONE);

							playVideo();
						}
						else if (result == 538)
						{
							new AlertDialog.Builder(ZalnovelVideoActivity.this).setMessage(getString(R.string.error_video_views_limit_reached)).
								setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										finish();
									}
								}).create().show();
						}
						else
						{
							new AlertDialog.Builder(ZalnovelVideoActivity.this).setMessage(getString(R.string.error_play_video)).
								setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										finish();
									}
								}).create().show();
						}
					}
				});
				// Runs on the thread-pool executor, so it does not queue behind other AsyncTasks
				// on the default serial executor.
				downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Start playing the video.
	 */
	public final void playVideo()
	{
		VideoView vv = (VideoView) findViewById(R.id.vvVideo);
		vv.setBackground(null);
		vv.setMediaController(new MediaController(this));

		Uri uri;

		// When the array length equals the count, plays <first>.mp4; otherwise plays
		// <first>_tmp.mp4. For example, 2 names with a count of 5 picks the _tmp file.
		if (videoFragments.length == fragmentCount)
			uri = Uri.parse(getExternalCacheDir() + "/" + videoFragments[0] + ".mp4");
		else
			uri = Uri.parse(getExternalCacheDir() + "/" + videoFragments[0] + "_tmp.mp4");

		vv.setVideoURI(uri);
		vv.requestFocus();
		vv.start();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode,
		String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 1:
			{
				// Only the first result, the write permission, decides; an empty or refused result
				// closes the activity.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					checkAndDownload();
				}
				else
					finish();
			}
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Resumes after onStop cancelled a download: checkAndDownload plays the cached file if it
		// now exists, or starts a new downloader.
		if (downloader != null && downloader.isCancelled())
			checkAndDownload();
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		if (downloader != null)
			downloader.cancel(true);
	}
}
