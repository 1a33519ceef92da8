/*
 * Runs a two-thread loop. initCamera opens the camera once the fragment is resumed and the preview
 * surface exists, starts a decode thread and asks for one preview frame. The decode thread tries
 * to read the frame and posts success or failure to the result handler on the UI thread. A failure
 * asks for the next frame, while a success hands the text on and asks for nothing more. onPause
 * stops the loop by dropping the result handler, quitting the decode thread and closing the
 * camera, and onResume builds them again.
 */
package com.solveren.android.foodlogging;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Barcode scanner tab: shows the camera preview under a viewfinder, decodes preview frames off the
 * UI thread until a product barcode is read, and hands it to BarcodeCaptureHelper for the lookup.
 */
public class BarcodeCaptureFragment extends BaseFragment implements BarcodeCaptureHelper.BarcodeCaptureScreenInterface, SurfaceHolder.Callback {

	private static final String TAG = "BarcodeCapture";

	/**
	 * The what codes: DECODE goes from the camera to the decode thread, and the other two go from
	 * the decode thread to the result handler.
	 */
	private static final int MESSAGE_DECODE = 1;
	private static final int MESSAGE_DECODE_SUCCEEDED = 2;
	private static final int MESSAGE_DECODE_FAILED = 3;

	private BarcodeCaptureHelper barcodeCaptureHelper;
	private SurfaceView previewView;
	private ViewfinderView viewfinderView;
	private CameraManager cameraManager;
	/**
	 * Volatile because the decode thread reads it while onPause on the UI thread sets it to null.
	 */
	private volatile Handler resultHandler;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Tracks whether the preview surface exists. It outlives a pause, so a resume with the surface
	 * still there opens the camera at once.
	 */
	private boolean hasSurface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		previewView = new SurfaceView(getActivity());
		root.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewfinderView = new ViewfinderView(getActivity(), null);
		root.addView(viewfinderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		barcodeCaptureHelper = new BarcodeCaptureHelper(new FragmentContext(this));
		barcodeCaptureHelper.initializeFoodDb();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The camera is set up on every resume and released on every pause, so other apps can use
		// it meanwhile.
		cameraManager = new CameraManager(getActivity().getApplicationContext());
		resultHandler = new ResultHandler();

		SurfaceHolder surfaceHolder = previewView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// Otherwise opening waits for surfaceCreated.
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	public void onPause() {
		// Pending results are dropped before the loop is torn down, so nothing reaches the helper
		// after the pause.
		resultHandler.removeCallbacksAndMessages(null);
		resultHandler = null;
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
			decodeHandler = null;
		}
		cameraManager.stopPreview();
		cameraManager.closeDriver();
		// The callback is removed only while still waiting for a surface; once a surface exists it
		// stays registered and keeps hasSurface up to date through surfaceDestroyed.
		if (!hasSurface) {
			previewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			cameraManager.openDriver(surfaceHolder);
		} catch (IOException e) {
			// Without a camera the tab shows the empty viewfinder; the other tabs still work.
			Log.w(TAG, "Could not open the camera", e);
			return;
		} catch (RuntimeException e) {
			// Runtime failures from the camera driver are handled the same way; no decode thread
			// is started, so requestDecode does nothing.
			Log.w(TAG, "Could not open the camera", e);
			return;
		}
		decodeThread = new HandlerThread(TAG);
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper());
		// The decode handler exists before the preview starts and the first frame is requested.
		cameraManager.startPreview();
		drawViewfinder();
		requestDecode();
	}

	/**
	 * The camera sends the next preview frame to the decode thread.
	 */
	private void requestDecode() {
		// Null when the camera could not be opened, and after onPause.
		if (decodeHandler != null) {
			cameraManager.requestPreviewFrame(decodeHandler, MESSAGE_DECODE);
		}
	}

	//  BarcodeCaptureScreenInterface

	@Override
	public void handleDecode(Result result, Bitmap barcodeBitmap, float scaleFactor) {
		barcodeCaptureHelper.handleBarcodeDetected(result.getText());
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return resultHandler;
	}

	//  SurfaceHolder.Callback

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * On the UI thread: a read barcode goes to the helper, a frame without one asks for the next
	 * frame.
	 */
	private class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			if (message.what == MESSAGE_DECODE_SUCCEEDED) {
				// After a barcode is read no new frame is requested, so scanning stops until
				// initCamera runs again on a later resume.
				handleDecode((Result) message.obj, null, 1.0f);
			} else if (message.what == MESSAGE_DECODE_FAILED) {
				requestDecode();
			}
		}
	}

	/**
	 * On the decode thread: reads a product barcode from a preview frame (data, width, height) and
	 * reports the outcome to the result handler.
	 */
	private class DecodeHandler extends Handler {
		/**
		 * Used only on the decode thread, so one reader serves every frame.
		 */
		private final MultiFormatReader reader = new MultiFormatReader();

		DecodeHandler(Looper looper) {
			super(looper);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			// Only these four retail product formats are tried.
			hints.put(DecodeHintType.POSSIBLE_FORMATS,
					EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8));
			reader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what != MESSAGE_DECODE) {
				return;
			}
			Result result = null;
			PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2);
			// A null source counts as a failed frame and leads to a new request.
			if (source != null) {
				try {
					result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException e) {
					// No barcode in this frame.
				} finally {
					// The reader is reset after each frame, found or not, so state from one frame
					// does not carry into the next.
					reader.reset();
				}
			}
			// Read once: after onPause it is null and the outcome is dropped, and the local copy
			// keeps a null set in between from reaching the send.
			Handler handler = resultHandler;
			if (handler != null) {
				if (result != null) {
					handler.obtainMessage(MESSAGE_DECODE_SUCCEEDED, result).sendToTarget();
				} else {
					handler.sendEmptyMessage(MESSAGE_DECODE_FAILED);
				}
			}
		}
	}
}
