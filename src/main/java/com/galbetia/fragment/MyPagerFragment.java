/*
 * Shows one slider item taken from the fragment's arguments: either an image loaded with Glide, or
 * a video from the video folder. The video starts when the page is created while visible, or when
 * it later becomes visible, and it pauses when the page is swiped away. Each start and each
 * completion is announced through a local broadcast. setUserVisibleHint and onCreateView share the
 * videoView field, which stays null on image pages and before the view exists.
 */
package com.galbetia.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.galbetia.R;
import com.galbetia.constant.AppConfig;
import com.galbetia.pojo.MediaList;

/**
 * One slider page: the item's image, or its video, which plays while the page is shown. A video
 * that starts sends "viewTypeIsVideo" (the slider stops scrolling) and one that ends sends
 * "VideoIsFinished" (the slider scrolls on).
 */
public class MyPagerFragment extends Fragment {

    private MediaList.DataBean media;
    private VideoView videoView;

    public static MyPagerFragment newInstance(MediaList.DataBean dataBean) {
        MyPagerFragment fragment = new MyPagerFragment();
        Bundle args = new Bundle();
        // The item goes into the arguments bundle rather than a field so it survives the system
        // recreating the fragment; DataBean is Serializable for this.
        args.putSerializable("media", dataBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_pager, container, false);
        media = (MediaList.DataBean) getArguments().getSerializable("media");
        ImageView imgSlider = view.findViewById(R.id.imgSlider);
        // Comparing from the literal keeps a null type on the image branch instead of throwing.
        if ("video".equals(media.getType())) {
            imgSlider.setVisibility(View.GONE);
            videoView = view.findViewById(R.id.videoView);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(AppConfig.APP_VIDEO_PATH + media.getMedia()));
            videoView.setOnCompletionListener(mediaPlayer -> sendBroadcast("VideoIsFinished"));
            // setUserVisibleHint can run before the view exists, while videoView is still null, so
            // a page that is already visible at creation starts its video here.
            if (getUserVisibleHint()) {
                playVideo();
            }
        } else {
            Glide.with(this).load(AppConfig.APP_IMAGEPATH + media.getMedia()).into(imgSlider);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Image pages, and pages whose view is not built yet, have no video to control.
        if (videoView == null) {
            return;
        }
        if (isVisibleToUser) {
            playVideo();
        } else {
            // Pausing sends no broadcast; only a start or a completion is announced.
            videoView.pause();
        }
    }

    private void playVideo() {
        videoView.start();
        sendBroadcast("viewTypeIsVideo");
    }

    private void sendBroadcast(String action) {
        // requireContext throws if the fragment is no longer attached.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent(action));
    }
}
