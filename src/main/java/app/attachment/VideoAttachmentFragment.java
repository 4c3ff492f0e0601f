/*
 * Plays audio or video attachments by streaming the attachment URL through an ExoPlayer that is
 * built in onCreateView and released in onDestroyView. Playback runs only while the fragment is
 * both started and marked visible to the user. onStart, onStop and setUserVisibleHint each check
 * this and then resume or pause the player.
 */
package app.attachment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import zalnovel.barbosasm.R;
import zalnovel.model.Attachment;

public class VideoAttachmentFragment extends AttachmentFragment {
    SimpleExoPlayer player;
    /**
     * Both flags start false, so a fragment that is started but never receives a visible hint
     * stays paused.
     */
    private Boolean started = false, visibleToUser = false;

    @NonNull
    public static VideoAttachmentFragment newInstance(@NonNull Attachment attachment) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("zalnovel.extras.ATTACHMENT", attachment);
        VideoAttachmentFragment fragment = new VideoAttachmentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Both helpers accept a null player, since setUserVisibleHint can be called before
     * onCreateView has built one.
     */
    private void pausePlayer() {
        if(player != null){
            player.setPlayWhenReady(false);
        }
    }
    public void resumePlayer() {
        if(player != null){
            player.setPlayWhenReady(true);
        }
    }


    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_attachment, container, false);
        Attachment attachment = getArguments().getParcelable("zalnovel.extras.ATTACHMENT");
        PlayerView playerView = view.findViewById(R.id.player_view);
        player = new SimpleExoPlayer.Builder(getContext()).build();
        playerView.setPlayer(player);
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "yourApplicationName"));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(Uri.parse(attachment.getUrl()));
        // The source is prepared at once, so loading starts before the fragment is visible. Only
        // playWhenReady decides whether it plays.
        player.prepare(mediaSource);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released together with the view, and a new one is built if the view is
        // created again.
        player.release();
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if (visibleToUser && started) {
            resumePlayer();
        }else {
            pausePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        pausePlayer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (started && visibleToUser) {
            resumePlayer();
        } else {
            pausePlayer();

        }
    }
}
