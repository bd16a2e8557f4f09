/*
 * Plays an HLS stream with ExoPlayer inside a PlayerView. The URL, tablet flag and playWhenReady
 * come from the arguments. initializePlayer builds and prepares a player, and releasePlayer frees
 * it after saving position, window and play state, so the next initializePlayer resumes there. On
 * API levels above 23 this pair runs in onStart/onStop, otherwise in onResume/onPause. The
 * position and play state also survive recreation through onSaveInstanceState and onCreate.
 */
package com.tordemex.tablet.library.fragments;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.ImpressumActivity;

public class VideoPlayFragment extends Fragment{
	
	private PlayerView playerView;
	private SimpleExoPlayer player;
	private String videoUrl;
	/**
	 * Resume state: releasePlayer writes it and initializePlayer applies it. It starts at window
	 * 0, position 0, playing.
	 */
	private long playbackPosition = 0;
	private int currentWindow = 0;
	private boolean playWhenReady = true;
	/**
	 * When true, hideSystemUi leaves the system bars alone.
	 */
	private boolean isTablet;

	
	// Used as a factory to create a MediaSource for playing streamed media.
	private MediaSource buildMediaSource(Uri uri) {
	    // Each call builds a new HTTP data source factory with a fixed user agent, and the stream
	    // is parsed as HLS.
	    return new HlsMediaSource.Factory(new DefaultHttpDataSourceFactory("example-player-android")).createMediaSource(uri);
	}

	// Hides the system UI for thw video player
	@SuppressLint("InlinedApi")
	private void hideSystemUi() {
		// Minimal UI
		if(!isTablet){
			// On phones, the combined flags go immersive sticky full screen, hiding the status and
			// navigation bars.
			playerView.setSystemUiVisibility(PlayerView.SYSTEM_UI_FLAG_LOW_PROFILE 
					| PlayerView.SYSTEM_UI_FLAG_FULLSCREEN 
					| PlayerView.SYSTEM_UI_FLAG_LAYOUT_STABLE 
					| PlayerView.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
	
	// Creates the player and prepares it with the video source
	private void initializePlayer() {
		player =  new SimpleExoPlayer.Builder(getContext(), new DefaultRenderersFactory(getContext())).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
		playerView.setPlayer(player);
		player.setPlayWhenReady(playWhenReady);
		// Seeking happens before prepare, and prepare is told not to reset the position, so
		// playback starts at the saved spot.
		player.seekTo(currentWindow,playbackPosition);
        MediaSource mediaSource = buildMediaSource(Uri.parse(videoUrl));
        player.prepare(mediaSource, false, false);
	}
	
	// Creates a new VideoPlayFragment
	public static VideoPlayFragment newInstance(String videoUrl, boolean isTABLET){
		// By default playback starts as soon as the player is ready.
		return newInstance(videoUrl,isTABLET,true);
	}
	public static VideoPlayFragment newInstance(String videoUrl, boolean isTABLET, boolean playWhenReady){
		Log.d("VideoPlayFragment", "newInstance");
		VideoPlayFragment vpf = new VideoPlayFragment();
		Bundle args = new Bundle();
		args.putString("video", videoUrl);
		args.putBoolean("isTABLET", isTABLET);
        args.putBoolean("playWhenReady", playWhenReady);
		vpf.setArguments(args);
		return vpf;
	}
	
	// Stops and releases the player
	private void releasePlayer() {
		if (player != null) {
			// State is read before release, since the released player is set to null and is not
			// queried again.
			playbackPosition = player.getCurrentPosition();
			currentWindow = player.getCurrentWindowIndex();
			playWhenReady = player.getPlayWhenReady();
			player.release();
			player = null;
		}
	}
	
	/*
	 * Fragment lifecycle methods depending on android version
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (Util.SDK_INT <= 23) {
			releasePlayer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		hideSystemUi();
		// At level 23 and below the player is always built here. Above 23 it is built only when
		// onStart left none.
		if ((Util.SDK_INT <= 23 || player == null)) {
			initializePlayer();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("VideoPlayFragment", "The current videoposition is: " + playbackPosition);
		// This stores the position last captured by releasePlayer, not a live reading from the
		// player.
		outState.putLong("videopos", playbackPosition);
        outState.putBoolean("playWhenReady", playWhenReady);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (Util.SDK_INT > 23) {
			initializePlayer();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (Util.SDK_INT > 23) {
			releasePlayer();
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("VideoPlayFragment", "onCreate");
		Bundle args = getArguments();
		if(args != null){
			videoUrl = args.getString("video",null);
			isTablet = args.getBoolean("isTABLET");
            playWhenReady = args.getBoolean("playWhenReady",true);
		}
		Log.d("VideoPlayFragment", "HlsVideoLink:" + videoUrl);
		if(savedInstanceState != null){
			playbackPosition = savedInstanceState.getLong("videopos");
            // Saved state overrides the arguments, and the argument value is the fallback.
            playWhenReady = savedInstanceState.getBoolean("playWhenReady",playWhenReady);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("VideoPlayFragment", "onCreateView");
		View view;
		// An ImpressumActivity host gets the intro layout. Both layouts must contain
		// R.id.video_view as a PlayerView.
		if(getActivity() instanceof ImpressumActivity){
			view = inflater.inflate(R.layout.video_intro_view, null);
		}
		else{
			view = inflater.inflate(R.layout.video_view, null);
		}
		playerView = (PlayerView) view.findViewById(R.id.video_view);
		return view;
	}

}
