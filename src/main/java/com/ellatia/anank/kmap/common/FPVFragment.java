/*
 * Shows live drone video. onCreateView builds the TextureView and attaches the frame callback. The
 * codec is created only when the view's surface becomes available, so frames that arrive earlier
 * are dropped. The codec is released both when the surface is destroyed and when the view is torn
 * down; whichever comes second finds it already null.
 */
package com.ellatia.anank.kmap.common;

import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import dji.sdk.camera.VideoFeeder;
import dji.sdk.codec.DJICodecManager;

/**
 * 第一视角画面：把飞行器主视频流（VideoFeeder 的 primary feed）交给解码器，
 * 解码器画在本 fragment 的 TextureView 上。fragment 移除时停止接收视频流。
 */
public class FPVFragment extends Fragment implements TextureView.SurfaceTextureListener {

    protected TextureView mVideoSurface;
    protected DJICodecManager mCodecManager;

    private final VideoFeeder.VideoDataCallback mReceivedVideoDataCallBack = new VideoFeeder.VideoDataCallback() {
        @Override
        public void onReceive(byte[] videoBuffer, int size) {
            // Reads the field once, so the null check and the decode call use the same object even
            // if releaseCodec clears the field in between.
            DJICodecManager codecManager = mCodecManager;
            if (codecManager != null) {
                codecManager.sendDataToDecoder(videoBuffer, size);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mVideoSurface = new TextureView(getActivity());
        mVideoSurface.setSurfaceTextureListener(this);
        // Replaces any callback set earlier on the primary feed; only one receiver gets the frames
        // at a time.
        VideoFeeder.getInstance().getPrimaryVideoFeed().setCallback(mReceivedVideoDataCallBack);
        return mVideoSurface;
    }

    @Override
    public void onDestroyView() {
        // Detach the feed before the codec is destroyed so no frame is sent to a dead decoder.
        VideoFeeder.getInstance().getPrimaryVideoFeed().setCallback(null);
        releaseCodec();
        super.onDestroyView();
    }

    private void releaseCodec() {
        if (mCodecManager != null) {
            mCodecManager.cleanSurface();
            mCodecManager.destroyCodec();
            // Cleared so a later surface can build a fresh codec and a second release call does
            // nothing.
            mCodecManager = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // One codec per surface; size changes are ignored, so the codec keeps the size it was
        // created with.
        if (mCodecManager == null) {
            mCodecManager = new DJICodecManager(getActivity(), surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCodec();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
