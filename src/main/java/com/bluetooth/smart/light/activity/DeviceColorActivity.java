/*
 * Lets the user choose a color and brightness for the selected light or group, then writes them as
 * four bytes (red, green, blue, brightness) through DeviceGroupUtils.groupWriteColor. Touches on
 * the wheel image read the pixel under the finger from mBitmap into the shared r, g, b fields and
 * take w from the seek bar. Every change redraws the oval preview in selectColor, and
 * changeColorHandler sends the values. onResume shows the default wheel and loads the light's
 * stored color, unless the gallery picker has just returned an image, which then replaces the
 * wheel. When DeviceMainSettingActivity.typeMode is 1 the screen controls brightness only and
 * sends w with zero color channels.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bluetooth.smart.light.util.DeviceGroupUtils;
import com.bluetooth.smart.light.widget.CWDVerticalSeekBar;
import com.lanvozo.smart.light.R;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.utils.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DeviceColorActivity extends Activity implements View.OnClickListener {
	private String TAG = DeviceColorActivity.class.getSimpleName();
	private Button backColorWheelBut;
	private ImageView rightDiaphaneity;
	private ImageView leftDiaphaneity;
	private SeekBar SetDiaphaneity;
	private ImageView colorWheelView;
	private ImageView selectColor;

	private LinearLayout mColorSeekBarFrame;
	private LinearLayout mWhiteSeekBarFrame;

	private ImageView Digital_camera_ImageView;

	private Canvas canvas;
	private Paint mPaint;
	private RectF mRectangle;
	private Bitmap mBitmap;
	/**
	 * Floor put on the strongest channel when scaling by brightness would leave every channel
	 * below it while brightness is still above zero.
	 */
	private int miniProgress = 38;
	/**
	 * Upper bound of both brightness seek bars, the largest value that fits one unsigned byte.
	 */
	private int maxProgress = 255;
	/**
	 * Set once in onCreate for a single light whose stored color is all zeros, and consumed by the
	 * first changeColorHandler call with nonzero brightness.
	 */
	private boolean isAddDefaultColor = false;
	/**
	 * True while the wheel shows a bitmap decoded from a picked image. That bitmap belongs to this
	 * activity and is recycled on pause or back, unlike the wheel resources.
	 */
	private boolean isSelectImage;

	public static final int PHOTOHRAPH = 1;
	/**
	 * Request code passed with the gallery pick and the one checked in onActivityResult.
	 */
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;
	public static final int NONE = 0;
	public static final String IMAGE_UNSPECIFIED = "image/*";

	// Size of the bitmap currently shown in the color wheel view
	int mBitmapWidth = 0;
	int mBitmapHeight = 0;

	/**
	 * Current channels in 0..255. They are shared by the touch handler, the seek bar listener, the
	 * preview and the send.
	 */
	private int r = 0;
	private int g = 0;
	private int b = 0;
	private int w = 0;

	/**
	 * Selects the second wheel image. For a single light it is set when the stored device kind is
	 * 16.
	 */
	private boolean colorMode = false;

	/**
	 * Set when the picker returned a decodable image, so the onResume that follows keeps that
	 * image instead of reloading the default wheel.
	 */
	private boolean isActivityResult = false;

	private CWDVerticalSeekBar mWhiteSeekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.color_activity);

		mWhiteSeekBarFrame = (LinearLayout) findViewById(R.id.whiteSeekBarFrame);
		mColorSeekBarFrame = (LinearLayout) findViewById(R.id.color_four_rl);
		colorWheelView = (ImageView) findViewById(R.id.color_three_rl_iv);
		selectColor = (ImageView) findViewById(R.id.color_two_rl_iv);
		leftDiaphaneity = (ImageView) findViewById(R.id.color_four_rl_left_iv);
		rightDiaphaneity = (ImageView) findViewById(R.id.color_four_rl_right_iv);
		backColorWheelBut = (Button) findViewById(R.id.backColorWheelBut);
		SetDiaphaneity = (SeekBar) findViewById(R.id.color_four_rl_center_sb);

		// The brightness bar starts at full, 255.
		SetDiaphaneity.setMax(maxProgress);
		SetDiaphaneity.setProgress(maxProgress);
		SetDiaphaneity.setOnSeekBarChangeListener(mSeekBarChangeListener);

		Digital_camera_ImageView = (ImageView) findViewById(R.id.about_one_left_iv);
		// The gallery icon is hidden for the CWD build and in brightness-only mode.
		if (DefaultValue.CURR_CUSTOM != CustomType.CWD && DeviceMainSettingActivity.typeMode != 1) {
			Digital_camera_ImageView.setVisibility(View.VISIBLE);
		} else {
			Digital_camera_ImageView.setVisibility(View.GONE);
		}
		Digital_camera_ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pick an image from the gallery to use as the color source
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType(IMAGE_UNSPECIFIED);
				intent.putExtra("noFaceDetection", true);
				startActivityForResult(intent, PHOTOZOOM);
			}
		});
		backColorWheelBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a picked image is recycled; a wheel resource bitmap is left alone.
				if (isSelectImage) {
					isSelectImage = false;
					Bitmap oldBitmap = ((BitmapDrawable) colorWheelView.getDrawable()).getBitmap();
					recycleBitmap(oldBitmap);
				}
				colorWheelView.setImageDrawable(null);
				initColorWheelView();
			}
		});

		Cache.activityList.add(this);
		TextView pageTitle = (TextView) findViewById(R.id.color_one_center_tv);
		pageTitle.setText(R.string.colorAndBrightness);

		// Groups and brightness-only mode never take the open-on-first-send path.
		if (!Equipment.isGroup && DeviceMainSettingActivity.typeMode != 1) {
			if ("00000000".equals(Equipment.selectLightObject.getColor())) {
				isAddDefaultColor = true;
			}
		}

		if (DeviceMainSettingActivity.typeMode != 1) {
			colorWheelView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					int x = (int) event.getX();
					int y = (int) event.getY();

					int dstW = colorWheelView.getWidth();
					int dstH = colorWheelView.getHeight();

					Matrix m = colorWheelView.getImageMatrix();
					// Matrix.getValues needs at least nine slots.
					float[] values = new float[10];
					m.getValues(values);

					float scale_X = values[Matrix.MSCALE_X];
					float scale_Y = values[Matrix.MSCALE_Y];

					Log.d(TAG, "scale_X = " + scale_X + ", scale_Y = " + scale_Y);
					// Example: a 600x800 view showing a 300x300 bitmap at scale 2 gives bWidth =
					// bHeight = 600. Because 800 > 600, by = y - 100, so a touch at (300, 500)
					// maps to bitmap pixel (150, 200).
					int bWidth = (int) (mBitmapWidth * scale_X);
					int bHeight = (int) (mBitmapHeight * scale_Y);
					float bx = x;
					float by = y;
					// Remove the offset of the centered image inside the view
					if (dstH > bHeight) {
						by = y - (dstH / 2 - bHeight / 2);
					} else if (dstW > bWidth) {
						bx = x - (dstW / 2 - bWidth / 2);
					} else {
						bx = x;
						by = y - (dstH / 2 - bHeight / 2);
					}

					// Map the touch point to original bitmap coordinates
					x = (int) ((float) mBitmapWidth / (float) bWidth * bx);
					y = (int) ((float) mBitmapHeight / (float) bHeight * by);

					// Outside the bitmap (or pure black) falls back to white
					if (x < 0 || y < 0 || x >= mBitmapWidth || y >= mBitmapHeight) {
						r = 255;
						g = 255;
						b = 255;
					} else {
						int pixel = mBitmap.getPixel(x, y);
						r = Color.red(pixel);
						g = Color.green(pixel);
						b = Color.blue(pixel);
						if ((r == 0) && (g == 0) && (b == 0)) {
							r = 255;
							g = 255;
							b = 255;
						}
					}
					// The preview reflects the current brightness as well as the touched color.
					w = SetDiaphaneity.getProgress();
					changePaintHandler();

					// Only send the color to the device when the finger is lifted
					if (event.getAction() == MotionEvent.ACTION_UP) {
						changeColorHandler();
					}
					return true;
				}
			});
		} else {
			pageTitle.setText(R.string.brightness);
			// The CWD build swaps the color bar for the vertical white bar, which shares the same
			// listener.
			if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
				colorWheelView.setVisibility(View.GONE);
				mColorSeekBarFrame.setVisibility(View.GONE);
				mWhiteSeekBarFrame.setVisibility(View.VISIBLE);

				mWhiteSeekBar = (CWDVerticalSeekBar) findViewById(R.id.whiteVerticalSeekBar);
				mWhiteSeekBar.setMax(maxProgress);
				mWhiteSeekBar.setProgress(maxProgress);
				mWhiteSeekBar.setOnProgressChangeListener(mSeekBarChangeListener);
			} else {
				// Other builds show the light image centered with no touch listener, so only the
				// seek bar changes the value.
				colorWheelView.setBackgroundResource(R.drawable.colorlight);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				colorWheelView.setLayoutParams(params);
				colorWheelView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			}
			selectColor.setVisibility(View.GONE);
		}

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Preview of the selected color is drawn as an oval into this bitmap
		mRectangle = new RectF(1, 1, 100, 100);
		// The canvas draws into the bitmap that selectColor displays, so invalidating the view
		// shows each new oval.
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		selectColor.setImageBitmap(bitmap);
		leftDiaphaneity.setOnClickListener(this);
		rightDiaphaneity.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "--------onResume");
		super.onResume();
		// The flag is consumed here, so only the first resume after a pick keeps the picked image.
		if (isActivityResult) {
			isActivityResult = false;
		} else {
			if (Equipment.isGroup) {
				colorMode = false;
			} else {
				String address = Equipment.selectLightObject.getAddress();
				int kind = Cache.getDeviceKind(this, address);
				if (kind == 16) {
					colorMode = true;
				}
			}
			initColorWheelView();
			initSelectColor();
		}
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "--------onPause");
		super.onPause();
		// Opening the picker also passes through here, so a previously picked image is freed
		// before a new one arrives.
		if (isSelectImage) {
			isSelectImage = false;
			Bitmap oldBitmap = ((BitmapDrawable) colorWheelView.getDrawable()).getBitmap();
			recycleBitmap(oldBitmap);
		}
		colorWheelView.setImageDrawable(null);
	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "--------onRestart");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "--------onDestroy");
		finish();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "--------onNewIntent");
		// Alpha 0 makes this background fully transparent whatever the RGB values.
		selectColor.setBackgroundColor(Color.argb(0, 70, 188, 216));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult " + requestCode);

		// A cancelled pick leaves the wheel unchanged.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (data == null) {
			return;
		}

		Bitmap selectBitmap = null;

		// Other request codes leave selectBitmap null and fall through to restoring the default
		// wheel.
		if (requestCode == PHOTOZOOM) {
			Uri uri = data.getData();
			if (uri != null) {
				selectBitmap = decodeUriAsBitmap(uri);
				if (selectBitmap == null) {
					return;
				} else {
					isActivityResult = true;
				}
			}
		}

		// Scale large images down so the longer side is 1000 px
		try {
			// Example: a 3000x2000 image gives _width 1000 and _height = (int)(1000 * 2000 /
			// 3000.0f) = 666.
			if (selectBitmap != null && (selectBitmap.getWidth() > 1000 || selectBitmap.getHeight() > 1000)) {
				int _width, _height;
				if (selectBitmap.getWidth() > selectBitmap.getHeight()) {
					_width = 1000;
					_height = (int) (_width * ((float) selectBitmap.getHeight() / selectBitmap.getWidth()));
				} else if (selectBitmap.getHeight() > selectBitmap.getWidth()) {
					_height = 1000;
					_width = (int) (_height * ((float) selectBitmap.getWidth() / selectBitmap.getHeight()));
				} else {
					_width = 1000;
					_height = 1000;
				}
				// The image is decoded again with a sample size to limit memory, then scaled to
				// the exact target size.
				selectBitmap = safeDecodeStream(data.getData(), _width, _height);
				selectBitmap = Bitmap.createScaledBitmap(selectBitmap, _width, _height, false);
			}
		} catch (Exception e) {
			// On any failure onResume brings back the default wheel.
			recycleBitmap(selectBitmap);
			isActivityResult = false;
			return;
		}

		if (selectBitmap != null) {
			isSelectImage = true;
			colorWheelView.setImageBitmap(selectBitmap);
			backColorWheelBut.setVisibility(View.VISIBLE);

			// mBitmap is not recycled here: it may be the wheel, shared through the resource
			// cache, and onPause already recycled a picked image.

			BitmapDrawable bd = (BitmapDrawable) colorWheelView.getDrawable();
			// Touches now sample the picked image rather than the wheel.
			mBitmap = bd.getBitmap();

			mBitmapWidth = mBitmap.getWidth();
			mBitmapHeight = mBitmap.getHeight();
			Log.i(TAG, "width:" + mBitmapWidth + "height:" + mBitmapHeight);
		} else {
			initColorWheelView();
			initSelectColor();
		}

	}

	@Override
	public void onClick(View view) {
		// The arrows step brightness by 20, clamped to 0..255: 10 goes to 0, and 250 goes to 255.
		// Each step is sent at once.
		if (view == leftDiaphaneity) {
			int diaphaneity = SetDiaphaneity.getProgress();
			SetDiaphaneity.setProgress(diaphaneity >= 20 ? diaphaneity - 20 : 0);
			w = SetDiaphaneity.getProgress();
			changeColorHandler();

		} else if (view == rightDiaphaneity) {
			int diaphaneity = SetDiaphaneity.getProgress();
			SetDiaphaneity.setProgress(diaphaneity <= 235 ? diaphaneity + 20 : 255);
			w = SetDiaphaneity.getProgress();
			changeColorHandler();
		}
	}

	/**
	 * Shows the default color wheel image for the current device type.
	 */
	private void initColorWheelView() {
		// mBitmap and its size are set only in these modes; in other modes the touch mapping keeps
		// whatever they held before.
		if (DeviceMainSettingActivity.typeMode == 0
				|| DeviceMainSettingActivity.typeMode == 16) {
			if (colorMode) {
				colorWheelView.setImageResource(R.drawable.color_getcolor_bg_2);
			} else {
				colorWheelView.setImageResource(R.drawable.color_getcolor_bg);
			}

			BitmapDrawable bd = (BitmapDrawable) colorWheelView.getDrawable();
			mBitmap = bd.getBitmap();

			mBitmapWidth = mBitmap.getWidth();
			mBitmapHeight = mBitmap.getHeight();
			Log.i(TAG, "width:" + mBitmapWidth + "height:" + mBitmapHeight);
		} else {
			colorWheelView.setImageResource(R.drawable.colorlight);
		}
		// The back button is shown only while a picked image replaces the wheel.
		backColorWheelBut.setVisibility(View.GONE);
	}

	/**
	 * Loads the current color of the selected light.
	 */
	private void initSelectColor() {
		if (!Equipment.isGroup && Equipment.selectLightObject != null) {
			Util.showLog(TAG,
					"initSelectColor:" + Equipment.selectLightObject.getColor() + ", typeMode:"
							+ DeviceMainSettingActivity.typeMode);

			// Stored bytes use the same layout as the send: indexes 0 to 2 hold the color and
			// index 3 the brightness.
			byte[] color = Equipment.selectLightObject.getColorByte();
			if (DeviceMainSettingActivity.typeMode == 1) {
				// Brightness-only mode restores the stored brightness byte into whichever bar
				// exists.
				w = color[3] & 0xFF;
				if (mWhiteSeekBar != null) {
					mWhiteSeekBar.setProgress(w);
				} else if (SetDiaphaneity != null) {
					SetDiaphaneity.setProgress(w);
				}
				Log.d(TAG, "initSelectColor " + w);
			} else {
				// The 0xFF mask keeps channels of 128 or more as stored: 200 stays 200.
				r = color[0] & 0xFF;
				g = color[1] & 0xFF;
				b = color[2] & 0xFF;
				// Color mode starts at full brightness unless the stored color is all zeros, in
				// which case the bar is moved to 0.
				w = 255;

				if (Equipment.selectLightObject.getColor().equals("00000000")) {
					SetDiaphaneity.setProgress(0);
				}
			}
			// Opening the screen redraws the preview and also writes the loaded color back to the
			// device.
			changePaintHandler();
			changeColorHandler();
		}
	}

	/**
	 * Redraws the color preview.
	 */
	private void changePaintHandler() {
		// Brightness-only mode previews white with alpha w.
		if (DeviceMainSettingActivity.typeMode == 1) {
			mPaint.setColor(Color.argb(w, 255, 255, 255));
		} else {
			mPaint.setColor(Color.argb(w, r, g, b));
		}
		// Cleared first, so a translucent colour does not blend with the previous one
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawOval(mRectangle, mPaint);
		selectColor.invalidate();

		Util.showLog(TAG, "change Paint r:" + r + ",G:" + g + ",b:" + b + ",w:" + w);
	}

	/**
	 * Sends the current color to the device or group.
	 */
	private void changeColorHandler() {
		// Leaves the group flash mode before a color is written.
		if (DeviceProfilesActivity.isFlash) {
			DeviceProfilesActivity.isFlash = false;
			DeviceGroupUtils.groupModeFlash(0);
		}

		// The first send with nonzero brightness to a light whose stored color was all zeros opens
		// it first. It then takes the light's own color bytes as r, g and b, and this happens only
		// once. The 0xFF mask reads them as 0..255.
		if (isAddDefaultColor && w > 0) {
			isAddDefaultColor = false;
			Equipment.selectLightObject.open(this);
			byte[] openColor = Equipment.selectLightObject.getColorByte();
			r = openColor[0] & 0xFF;
			g = openColor[1] & 0xFF;
			b = openColor[2] & 0xFF;
		}

		int changeR;
		int changeG;
		int changeB;
		int changeW;
		byte[] color = new byte[4];
		// Brightness is clamped to 0..255, and values from 6 to 39 are lifted to 40: 20 becomes
		// 40, while 5 stays 5.
		if (DeviceMainSettingActivity.typeMode == 1) {
			if (w > 255) {
				w = 255;
			} else if (w < 0) {
				w = 0;
			} else if (w > 5 && w < 40) {
				w = 40;
			}
			changeR = 0;
			changeG = 0;
			changeB = 0;
			changeW = w;

			color[0] = (byte) changeR;
			color[1] = (byte) changeG;
			color[2] = (byte) changeB;
			color[3] = (byte) changeW;
		} else {
			// Pure white is sent unscaled; brightness travels only in byte 3.
			if (this.r == 255 && this.g == 255 && this.b == 255) {
				changeR = r;
				changeG = g;
				changeB = b;

				color[0] = (byte) changeR;
				color[1] = (byte) changeG;
				color[2] = (byte) changeB;

			} else {
				// Scale the color by the brightness, keeping a minimum level on the strongest channel
				float trim = (float) this.w / 255;
				Util.showLog(TAG, "change trim:" + trim);
				changeR = (int) (this.r * trim);
				changeG = (int) (this.g * trim);
				changeB = (int) (this.b * trim);
				if (this.w > 0 && changeR < miniProgress && changeG < miniProgress && changeB < miniProgress) {
					// On a tie between red and green, the else branch compares green with blue.
					if (changeR > changeG) {
						if (changeR > changeB) {
							changeR = miniProgress;
						} else {
							changeB = miniProgress;
						}
					} else {
						if (changeG > changeB) {
							changeG = miniProgress;
						} else {
							changeB = miniProgress;
						}
					}
				}

				// The byte casts keep the low eight bits, so values up to 255 reach the device
				// unchanged.
				color[0] = (byte) changeR;
				color[1] = (byte) changeG;
				color[2] = (byte) changeB;

				Util.showLog(TAG,
						"change color r:" + changeR + ",G:" + changeG + ",b:" + changeB + ",w:" + this.w);
			}
			changeW = this.w;
			color[3] = (byte) changeW;
		}

		Util.showLog(TAG, "select color r:" + this.r + ",G:" + this.g + ",b:" + this.b + ",w:" + this.w);

		// Every color and brightness change on this screen is sent through this call.
		DeviceGroupUtils.groupWriteColor(color);
	}

	/**
	 * Recycles the bitmap if it is still in use.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		// IllegalArgumentException from recycle is logged instead of thrown.
		try {
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the image with a power-of-two sample size close to the requested size.
	 */
	protected Bitmap safeDecodeStream(Uri data, int _width, int _height) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		ContentResolver cr = getContentResolver();

		int _scale = 1;
		// With no positive target size, the sample size stays 1.
		if (_width > 0 || _height > 0) {
			// Read only the image bounds first
			opts.inJustDecodeBounds = true;
			try (InputStream in = new BufferedInputStream(cr.openInputStream(data), 16384)) {
				BitmapFactory.decodeStream(in, null, opts);
			}
			int w = opts.outWidth;
			int h = opts.outHeight;

			// Halving stops as soon as another halving would drop below a positive target.
			// Example: 3000x2000 toward 1000x666 halves once to 1500x1000 with sample size 2, then
			// 750 < 1000 stops the loop.
			while (true) {
				if (_width > 0) {
					if (w / 2 < _width) {
						break;
					}
				}
				if (_height > 0) {
					if (h / 2 < _height) {
						break;
					}
				}
				w /= 2;
				h /= 2;
				_scale = _scale * 2;
			}
		}

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = _scale;

		// The stream is reopened because the bounds pass consumed the first one.
		try (InputStream in = new BufferedInputStream(cr.openInputStream(data), 16384)) {
			return BitmapFactory.decodeStream(in, null, opts);
		}
	}

	/**
	 * Decodes the image at the given uri, or returns null if it cannot be opened.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		// BitmapFactory.decodeStream also returns null when the data is not a decodable image.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Dragging only redraws the preview; releasing the bar sends the value.
			w = seekBar.getProgress();
			Util.showLog(TAG, "SeekBar --> onProgressChanged " + w);
			changePaintHandler();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			w = seekBar.getProgress();
			Util.showLog(TAG, "SeekBar --> onStopTrackingTouch " + w);
			changeColorHandler();
		}

	};

}
