/*
 * Builds one wizard page for a single ZalnovelCheck: the check given through setCheck supplies the
 * page's description, its numbered HTML steps, the action button's text and click listener, and an
 * optional video link. onCreateView reads the check each time the view is made, so setCheck must
 * be called before the fragment's view is created. With no check, the bare layout is returned. The
 * play and close icons go through the static playVideo and hideVideo, which show or hide the video
 * wrapper and start or stop playback.
 */
package com.sylemex.zalnovel.user.checks;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;

/**
 * Wizard step for user's settings correction
 */
public class MobileConfigureFragment extends Fragment {

    /**
     * Set only through setCheck and null until then; while it is null, onCreateView leaves the
     * page unfilled.
     */
    ZalnovelCheck check;

    /**
     * When the framework recreates the fragment through this constructor, no check is set, so the
     * page shows only its default layout until setCheck is called again.
     */
    public MobileConfigureFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches a new MediaController and shows the wrapper before reading the link, so a null link
     * leaves the wrapper visible with no video loaded.
     */
    public static void playVideo(MobileConfigureFragment mobileConfigureFragment, VideoView myVideoView,
                                 RelativeLayout videoWrapperRelativeLayout, View view) {
        MediaController mediaController = new MediaController(mobileConfigureFragment.getContext());
        myVideoView.setMediaController(mediaController);
        videoWrapperRelativeLayout.setVisibility(View.VISIBLE);
        String configurationVideoLink = mobileConfigureFragment.check.getConfigurationVideo();
        if (configurationVideoLink == null) { return; }

        // The link is parsed into a URI as it stands, so it must be a full URI string that the
        // VideoView can open.
        myVideoView.setVideoURI(Uri.parse(configurationVideoLink));
        myVideoView.start();
    }

    /**
     * GONE removes the wrapper from the layout, and stopping playback keeps the video from running
     * on behind the hidden view.
     */
    public static void hideVideo(RelativeLayout videoWrapperRelativeLayout, VideoView myVideoView, View view) {
        videoWrapperRelativeLayout.setVisibility(View.GONE);
        myVideoView.stopPlayback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_mobile_configuration_step, container,
                false);
        // Without a check there is nothing to fill in, so the inflated layout is returned with its
        // default contents.
        if (check == null) { return root; }

        TextView stepDescription = root.findViewById(R.id.tvStepTitle);
        stepDescription.setText(check.getDescription());

        TableLayout stepsTableLayout = root.findViewById(R.id.tableSteps);

        VideoView myVideoView = root.findViewById(R.id.videoView);
        Button button = root.findViewById(R.id.button);

        // 5 dp converted to pixels for this screen's density, used as padding on all four sides of
        // each step row.
        int padding = (int) AppUtils.dpToPx(getContext(), 5);
        // Each step becomes a row of two cells: the 1-based number with a dot, then the step text
        // rendered from HTML; a three-step check gives rows starting "1. ", "2. " and "3. ".
        String[] steps = check.getConfigurationSteps(getContext());
        if (steps != null) {
            for (int i = 0; i < steps.length; i++) {
                TableRow stepRow = new TableRow(getContext());
                TextView tvStepNumber = new TextView(getContext());
                tvStepNumber.setText((i + 1) + ". ");
                stepRow.addView(tvStepNumber);
                TextView tvDescription = new TextView(getContext());
                tvDescription.setText(Html.fromHtml(steps[i]));
                stepRow.addView(tvDescription);
                stepRow.setPadding(padding, padding, padding, padding);
                stepsTableLayout.addView(stepRow);
            }
        }


        ImageView ibPlay = root.findViewById(R.id.ibPlay);
        ImageView ibClose = root.findViewById(R.id.ibClose);
        RelativeLayout videoWrapperRelativeLayout = root.findViewById(R.id.layoutVideo);
        ImageView videoPreview = root.findViewById(R.id.ivVideoBackground);
        // The preview drawable is the same for every check, whichever check the page shows.
        videoPreview.setImageDrawable(getContext().getDrawable(R.drawable.video_preview_battery_example));

        ibPlay.setOnClickListener(view -> {
            playVideo(MobileConfigureFragment.this, myVideoView, videoWrapperRelativeLayout, view);
        });
        ibClose.setOnClickListener(view -> {
            hideVideo(videoWrapperRelativeLayout, myVideoView, view);
        });

        // The video block is shown only when the check returns a video link, so checks that return
        // null never show the play icon.
        LinearLayout layoutVideo = root.findViewById(R.id.layoutVideoExample);
        if (check.getConfigurationVideo() != null) {
            layoutVideo.setVisibility(View.VISIBLE);
        }
        else {
            layoutVideo.setVisibility(View.GONE);
        }

        button.setText(check.getButtonText(getContext()));
        // The listener is built against the hosting activity, so for the checks shown here the
        // settings result and the permission result go to that activity and not to this fragment.
        button.setOnClickListener(check.getClickListener(getActivity()));
        // Puts the page at the top, where the description starts.
        root.findViewById(R.id.scrollView).scrollTo(0, 0);
        return root;
    }

    public void setCheck(ZalnovelCheck check) {
        this.check = check;
    }
}
