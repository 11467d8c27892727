package com.selvirel.carmayor.view.person;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseFragment;

import java.io.IOException;

/**
 * 扫一扫: reads a dealer's QR code from the camera's preview frames (NV21, whose first
 * width*height bytes are the luminance plane) and opens the pay screen, CarPhonePay, with the
 * code in place of this screen.
 */
public class ScanFragment extends BaseFragment implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private final QRCodeReader mReader = new QRCodeReader();
	private boolean mFound;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_scan;
	}

	@Override
	protected int getTitleResID() {
		return R.string.person_sweep;
	}

	@Override
	protected void init() {
		super.init();
		((SurfaceView) findViewById(R.id.scanPreview)).getHolder().addCallback(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	public void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		if (mCamera != null || mFound) {
			return;
		}
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e("camera", e);
		}
		if (mCamera == null) {
			T.showShort(getActivity(), R.string.person_scan_no_camera);
			return;
		}
		mCamera.setPreviewCallback(this);
		if (mHolder != null) {
			setDisplay(mHolder);
		}
		mCamera.startPreview();
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void setDisplay(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e("camera", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mCamera != null) {
			mCamera.stopPreview();
			setDisplay(holder);
			mCamera.startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mFound || data == null || camera == null || !isAdded()) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (size == null) {
			return;
		}
		String code = decode(data, size.width, size.height);
		if (code == null) {
			return;
		}
		mFound = true;
		closeCamera();
		// The scanner gives its place to the pay screen: back from there returns to "Mine".
		getFragmentManager().popBackStack();
		jumpTo(CarPhonePay.create(code));
	}

	/** The text of the QR code in the frame, or null when there is none. */
	private String decode(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} catch (IllegalArgumentException e) {
			// a frame smaller than the preview size
			return null;
		} finally {
			mReader.reset();
		}
	}
}
