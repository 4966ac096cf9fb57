/*
 * Builds and drives two full-screen overlays on a caller-supplied root FrameLayout: a translucent
 * waiting panel and an optional splash screen made from asset images. The constructor measures the
 * real screen first, since both builders size every image from that width, height and orientation.
 * The splash is built from the names in splash.txt, with each file taken from the resolution
 * folder whose aspect ratio is closest to the screen's. While the splash is visible the waiting
 * panel is hidden and blocked. Images the platform decoder cannot read go to native openImage, and
 * getImage polls until callbackOpenImage delivers the pixels.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalbelio.doodleeverything.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HelperLayouts {
	private static final String TAG = HelperLayouts.class.getSimpleName();
	/**
	 * Real display size in pixels, set once by setRealDeviceSizeInPixels before any layout is
	 * built.
	 */
	private int mScreenHeight;
	private int mScreenWidth;
	private Context mContext;
	/**
	 * Used both as the waiting panel's visible flag and as the lock object in WaitingShow and
	 * WaitingHide.
	 */
	private Boolean visibleLoadingPanel = false;
	/**
	 * When true, ShowWaiting leaves the panel alone; SplashShow sets it and SplashHide clears it.
	 */
	private boolean block_visibleLoadingPanel = false;

	private FrameLayout rootLayout;
	private AbsoluteLayout loadingPanel;
	private FrameLayout splashScreen;
	private Boolean visibleSplashScreen = false;
	/**
	 * Set to true by callbackOpenImage; getImage polls it while waiting for the native decoder.
	 */
	private Boolean wait;
	/**
	 * Pixel result of the native decoder, filled by callbackOpenImage and reset by getImage after
	 * each use.
	 */
	private int imageWidth, imageHeight;
	private int[] imageData;
	private boolean landscape = false;

	/**
	 * Maps a layer name (second token of a splash.txt line) to its file name, then to its resolved
	 * asset path; emptied at the end of CreateSplash.
	 */
	Map<String, String> splashImg;
	AssetManager manager = null;

	/**
	 * Layer names searched for in splash.txt lines and used as keys into splashImg; loading-bar
	 * frames use loadbar plus a frame index, e.g. "load_anim_03" for frame 3.
	 */
	private final String bkg_1 = "bkg_splash";
	private final String bkg_2 = "logo_planet";
	private final String logo = "jb_logo";
	private final String text = "text";
	private final String loadbar = "load_anim_0";
	/**
	 * Number of two-token loading-bar lines found in splash.txt, which bounds the frame loop in
	 * CreateSplash.
	 */
	private int count_lp = 0;
	private AnimationDrawable loadAnim;

	public HelperLayouts(Context context, FrameLayout rootL) {
		rootLayout = rootL;
		mContext = context;
		// Screen size must be known before building either overlay. InitSplash runs before
		// CreateWaiting, but the WaitingHide reached through SplashShow touches loadingPanel only
		// when visibleLoadingPanel is true, and it is still false at that point.
		setRealDeviceSizeInPixels();
		InitSplash(false);
		CreateWaiting();
		WaitingHide();
	}

	/**
	 * The native start and end calls bracket the splash build with the same load flag; the splash
	 * is shown at once if it could be built.
	 */
	private void InitSplash(boolean load_path) {
		manager = mContext.getResources().getAssets();
		start(load_path);
		CreateSplash();
		end(load_path);
		if (splashSupport()) {
			SplashShow();
		}
	}

	/**
	 * Each overlay is detached and emptied in its own try, so a failure on the first does not skip
	 * the second. An emptied splash has no children, so a later SplashShow rebuilds it.
	 */
	public void Destroy() {
		try {
			if (loadingPanel != null) {
				ViewManager root = (ViewManager) loadingPanel.getParent();
				if (root != null) root.removeView(loadingPanel);
				loadingPanel.removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (splashScreen != null) {
				ViewManager root = (ViewManager) splashScreen.getParent();
				if (root != null) root.removeView(splashScreen);
				splashScreen.removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	void CreateWaiting() {
		loadingPanel = new AbsoluteLayout(mContext);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		loadingPanel.setLayoutParams(rlp);
		loadingPanel.setBackgroundColor(Color.parseColor("#77221133"));

		Bitmap waitW = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wait_w);
		Bitmap waitHg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wait_hg);

		// Images scale with the sum of screen sides; for a 1080x1920 screen k = 3000 / 4000 =
		// 0.75, so a 200-pixel-wide image becomes 150 pixels wide (whw = 75).
		float k = (mScreenWidth + mScreenHeight) / 4000.0f;
		float cx = mScreenWidth / 2.0f;
		float cy = mScreenHeight / 2.0f;

		float whw = waitW.getWidth() / 2.0f * k;
		float whh = waitW.getHeight() / 2.0f * k;

		float hghw = waitHg.getWidth() / 2.0f * k;
		float hghh = waitHg.getHeight() / 2.0f * k;

		// Horizontal offset between the two wait images.
		float xdist = (whw + hghw) * 76.0f / 49.0f / 2.0f;

		// Vertical offset between the two wait images.
		float ydist = (whh + hghh) * 4.0f / 5.0f / 2.0f;

		/* Layout wait w */
		ImageView imageView_w = new ImageView(mContext);
		imageView_w.setImageBitmap(waitW);
		// The first image is centred and then shifted right by xdist/2 and up by ydist/2; the
		// second is shifted left and down by the same amounts, so the pair sits diagonally about
		// the centre.
		AbsoluteLayout.LayoutParams ivlp = new AbsoluteLayout.LayoutParams((int) (whw * 2.0f), (int) (whh * 2.0f),
				(int) (cx - whw + xdist / 2), (int) (cy - whh - ydist / 2));
		imageView_w.setLayoutParams(ivlp);

		/* Layout wait hg */
		ImageView imageView_hg = new ImageView(mContext);
		imageView_hg.setImageBitmap(waitHg);
		AbsoluteLayout.LayoutParams ivlp2 = new AbsoluteLayout.LayoutParams((int) (hghw * 2.0f), (int) (hghh * 2.0f),
				(int) (cx - hghw - xdist / 2), (int) (cy - hghh + ydist / 2));
		imageView_hg.setLayoutParams(ivlp2);

		loadingPanel.addView(imageView_w);
		loadingPanel.addView(imageView_hg);

		Animation anim1 = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
		imageView_hg.setAnimation(anim1);

		loadingPanel.setVisibility(View.GONE);
		visibleLoadingPanel = false;
		// Added last, so the panel sits above any child already in the root layout, including the
		// splash screen.
		rootLayout.addView(loadingPanel);
	}

	private void BlockWaiting(boolean block) {
		block_visibleLoadingPanel = block;
		if (block_visibleLoadingPanel) WaitingHide();
	}

	/**
	 * When blocked, it returns the requested value unchanged and does not touch the panel;
	 * otherwise it returns the panel's resulting visibility.
	 */
	public boolean ShowWaiting(boolean visible) {
		if (!block_visibleLoadingPanel) {
			if (visible) visible = WaitingShow();
			else visible = WaitingHide();
		}
		return visible;
	}

	private boolean WaitingShow() {
		synchronized (visibleLoadingPanel) {
			if (!visibleLoadingPanel) {
				loadingPanel.setVisibility(View.VISIBLE);
				visibleLoadingPanel = true;
			}
			return visibleLoadingPanel;
		}

	}

	private boolean WaitingHide() {
		synchronized (visibleLoadingPanel) {
			if (visibleLoadingPanel) {
				loadingPanel.setVisibility(View.GONE);
				visibleLoadingPanel = false;
			}
			return visibleLoadingPanel;
		}
	}

	/* Whether the splash screen is available in this build */
	public boolean splashSupport() {
		return splashScreen != null;
	}

	/**
	 * Returns false, which means no splash, if splash.txt cannot be read or the resolution folder
	 * listing fails. Otherwise it returns true, even when some names resolved to no file.
	 */
	private boolean ParseSplashImg() {
		splashImg = new HashMap<String, String>();
		count_lp = 0;
		String str_file;
		try {
			InputStream is = mContext.getResources().getAssets().open("splash.txt");
			char[] buffer = new char[4096];

			InputStreamReader reader = new InputStreamReader(is);
			StringWriter writer = new StringWriter();
			for (int n; (n = reader.read(buffer)) != -1;)
				writer.write(buffer, 0, n);
			reader.close();

			str_file = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		str_file = str_file.replaceAll("\r", "");
		String[] parse_text = str_file.split("\n");
		String[] list = new String[] { bkg_1, bkg_2, logo, text };
		// A line is taken if it contains one of the four layer names, with the first match in list
		// order winning, or else the loading-bar prefix. For example, "bg.png bkg_splash" yields
		// put("bkg_splash", "bg.png").
		for (String str : parse_text) {
			String key = null;
			boolean load = false;
			for (String k : list)
				if (str.contains(k)) {
					key = k;
					break;
				}
			if (key != null || (load = str.contains(loadbar))) {
				ArrayList<String> tmp = new ArrayList<String>();
				Collections.addAll(tmp, str.split(" "));
				// Splitting on single spaces leaves empty tokens between repeated spaces; they are
				// removed so that only lines with exactly two real tokens count.
				for (int k = 0; k < tmp.size(); k++)
					if (tmp.get(k).length() <= 0) {
						tmp.remove(k);
						k--;
					}
				if (tmp.size() == 2) {
					splashImg.put(tmp.get(1), tmp.get(0));
					if (load) count_lp++;
				}
			}
		}
		try {
			String[] resolutions = mContext.getResources().getAssets().list("resolution");
			float curRatio = mScreenWidth / (float) mScreenHeight;
			ArrayList<Pair<Float, String>> ratio = new ArrayList<Pair<Float, String>>();
			// Folder names must look like "WxH". Names that do not parse, or that have a zero
			// side, are skipped.
			for (String r : resolutions) {
				float w = 0, h = 0;
				try {
					String[] wxh = r.toLowerCase().split("x");
					w = Float.parseFloat(wxh[0]);
					h = Float.parseFloat(wxh[1]);
				} catch (Exception e) {
					w = h = 0;
				}
				if (w != 0 && h != 0) {
					ratio.add(new Pair<Float, String>(Math.abs(curRatio - w / h), "resolution/" + r + "/"));
				}
			}
			// Sorted by ascending ratio difference. On a 1080x1920 screen (ratio 0.5625),
			// "720x1280" (difference 0) is tried before "768x1024" (difference 0.1875).
			Collections.sort(ratio, new Comparator<Pair<Float, String>>() {
				public int compare(Pair<Float, String> o1, Pair<Float, String> o2) {
					return o1.first > o2.first ? 1 : (o1.first.floatValue() == o2.first.floatValue() ? 0 : -1);
				}
			});
			for (Iterator<Map.Entry<String, String>> it = splashImg.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> pairs = it.next();
				String file = pairs.getValue();
				String ret = "";
				// The first folder in ratio order that actually contains the file wins. If none
				// contains it, the value becomes an empty path, and loading that layer later
				// fails.
				for (Pair<Float, String> r : ratio) {
					InputStream is;
					try {
						is = mContext.getResources().getAssets().open(r.second + file, AssetManager.ACCESS_UNKNOWN);
						if (is == null) continue;
					} catch (IOException e) {
						continue;
					}
					is.close();
					ret = r.second + file;
					break;
				}
				pairs.setValue(ret);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Each layer is built in its own try, so a missing or undecodable image skips only that layer:
	 * getImage returns null and the size read throws.
	 */
	void CreateSplash() {
		if (ParseSplashImg()) {
			splashScreen = new FrameLayout(mContext);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			splashScreen.setLayoutParams(params);
			splashScreen.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
			float img_width, img_height, scale;
			/**
			 * Background image.
			 */
			try {
				Bitmap bmp = getImage(splashImg.get(bkg_1));
				img_width = bmp.getWidth();
				img_height = bmp.getHeight();
				float aspect = img_width / img_height;
				// The scale covers the screen: a 1000x1000 image on 1080x1920 gets scale max(1.08,
				// 1.92) = 1.92 and is shown centred at 1920x1920, overflowing the sides.
				scale = Math.max(mScreenWidth / img_width, mScreenHeight / img_height);
				img_width *= scale;
				img_height *= scale;
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int) img_width, (int) img_height,
						Gravity.CENTER);
				ImageView imageView = new ImageView(mContext);
				imageView.setBackgroundDrawable(new BitmapDrawable(bmp));
				imageView.setLayoutParams(params1);
				splashScreen.addView(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			/**
			 * Logo planet.
			 */
			try {
				Bitmap bmp = getImage(splashImg.get(bkg_2));
				img_width = bmp.getWidth();
				img_height = bmp.getHeight();

				scale = img_width / img_height;
				// The planet keeps its aspect ratio and is sized as a fraction of screen width:
				// 0.8 in landscape, 1.3 in portrait.
				if (landscape) {
					img_width = mScreenWidth * 0.8f;
					img_height = img_width / scale;
				} else {
					img_width = mScreenWidth * 1.3f;
					img_height = img_width / scale;
				}
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int) img_width, (int) img_height,
						Gravity.CENTER);
				ImageView imageView = new ImageView(mContext);
				imageView.setBackgroundDrawable(new BitmapDrawable(bmp));
				imageView.setLayoutParams(params1);
				splashScreen.addView(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			/**
			 * Logo layer.
			 */
			try {
				Bitmap bmp = getImage(splashImg.get(logo));
				img_width = bmp.getWidth();
				img_height = bmp.getHeight();
				scale = img_width / img_height;
				if (landscape) {
					img_width = mScreenWidth * 0.2f;
					img_height = img_width / scale;
				} else {
					img_width = mScreenWidth * 0.4f;
					img_height = img_width / scale;
				}
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int) img_width, (int) img_height);
				// The logo has no gravity, so the 20-pixel margins place it near the top-left
				// corner.
				params1.setMargins(20, 20, 0, 0);
				ImageView imageView = new ImageView(mContext);
				imageView.setBackgroundDrawable(new BitmapDrawable(bmp));
				imageView.setLayoutParams(params1);
				splashScreen.addView(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			/**
			 * Loading bar.
			 */
			int margin_top_loaderBar = 0;
			try {
				img_height = img_width = -1;
				loadAnim = new AnimationDrawable();
				loadAnim.setOneShot(false);
				BitmapDrawable frame;
				int delay = 50;
				// Frame 0 is a transparent empty drawable. Real frames run from 1 to count_lp, and
				// any frame that fails to load is skipped.
				for (int i = 0; i <= count_lp; i++) {
					if (i == 0) {
						frame = new BitmapDrawable();
						frame.setAlpha(0);
					} else {
						try {
							frame = new BitmapDrawable(getImage(splashImg.get(loadbar + i)));
						} catch (Exception e) {
							continue;
						}
					}
					loadAnim.addFrame(frame, delay);
					// The bar's size comes from the first real frame. If no frame loaded, both
					// sides stay -1, the ratio below becomes 1, and the bar is drawn square.
					if (i > 0 && img_height == -1 && frame.getBitmap() != null) {
						img_height = frame.getBitmap().getHeight();
						img_width = frame.getBitmap().getWidth();
					}
				}
				// Appending the existing frames in reverse makes the looping animation play
				// forward and then backward, e.g. 0,1,2 becomes 0,1,2,2,1,0.
				for (int i = loadAnim.getNumberOfFrames() - 1; i >= 0; i--)
					loadAnim.addFrame(loadAnim.getFrame(i), delay);
				ImageView load_anim = new ImageView(mContext);
				load_anim.setBackgroundDrawable(loadAnim);
				scale = img_height / img_width;
				img_width = mScreenWidth * 0.7f;
				img_height = img_width * scale;
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int) img_width, (int) img_height,
						Gravity.CENTER_HORIZONTAL);
				// The bar's bottom edge sits at 95% of screen height: with 1080x1920 and a 400x40
				// frame, the bar is 756x75.6 and its top margin is (int)(1824 - 75.6) = 1748.
				margin_top_loaderBar = (int) (mScreenHeight * 0.95f - img_height);
				params1.setMargins(0, margin_top_loaderBar, 0, 0);
				load_anim.setLayoutParams(params1);
				splashScreen.addView(load_anim);
			} catch (Exception e) {
				e.printStackTrace();
			}

			/**
			 * Text info.
			 */
			try {
				Bitmap bmp = getImage(splashImg.get(text));
				img_width = bmp.getWidth();
				img_height = bmp.getHeight();
				scale = img_width / img_height;
				img_width = mScreenWidth * 0.26f;
				img_height = img_width / scale;
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int) img_width, (int) img_height,
						Gravity.CENTER_HORIZONTAL);
				// The text's top is raised by half its height above the bar's top. If the bar
				// block failed, margin_top_loaderBar is 0 and this margin is negative.
				params1.setMargins(0, (int) (margin_top_loaderBar - img_height * 0.5f), 0, 0);
				ImageView imageView = new ImageView(mContext);
				imageView.setBackgroundDrawable(new BitmapDrawable(bmp));
				imageView.setLayoutParams(params1);
				splashScreen.addView(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// With fewer than two layers the splash is discarded and splashSupport becomes false.
			// Otherwise it is inserted just below the root's last child, or at index 0 if the root
			// is empty, and left hidden.
			if (splashScreen.getChildCount() < 2) {
				splashScreen.removeAllViews();
				splashScreen = null;
			} else {
				int count = rootLayout.getChildCount();
				rootLayout.addView(splashScreen, count == 0 ? 0 : count - 1);
				visibleSplashScreen = false;
				splashScreen.setVisibility(View.GONE);
			}
			splashImg.clear();
		}
	}

	/**
	 * Starts or stops the bar animation from the splash view's actual visibility rather than from
	 * the visibleSplashScreen flag.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		synchronized (visibleSplashScreen) {
			if (splashSupport()) {
				if (splashIsShowing()) loadAnim.start();
				else loadAnim.stop();
			}
		}
	}

	public boolean ShowSplash(boolean visible) {
		if (visible) {
			return SplashShow();
		} else {
			return SplashHide();
		}
	}

	public boolean splashIsShowing() {
		boolean ret = false;
		synchronized (visibleSplashScreen) {
			if (splashScreen != null) ret = splashScreen.getVisibility() == View.VISIBLE;
		}
		return ret;
	}

	/**
	 * The flag becomes true even when no splash exists, so the method returns true in that case as
	 * well. Showing also blocks and hides the waiting panel until SplashHide runs.
	 */
	private boolean SplashShow() {
		synchronized (visibleSplashScreen) {
			if (!visibleSplashScreen) {
				if (splashScreen != null) {
					if (splashScreen.getChildCount() == 0) {
						InitSplash(true);
					}
					splashScreen.setVisibility(View.VISIBLE);
					loadAnim.start();
					BlockWaiting(true);
				}
				visibleSplashScreen = true;
			}
			return visibleSplashScreen;
		}

	}

	private boolean SplashHide() {
		synchronized (visibleSplashScreen) {
			if (visibleSplashScreen) {
				if (splashScreen != null) {
					splashScreen.setVisibility(View.GONE);
					loadAnim.stop();
				}
				visibleSplashScreen = false;
				BlockWaiting(false);
			}
			return visibleSplashScreen;
		}
	}

	/**
	 * Reads an asset through BitmapFactory first. If that yields nothing, it asks the native
	 * decoder and returns null if the decoder reports no usable pixels.
	 */
	private Bitmap getImage(String fileName) {
		InputStream is = null;
		Bitmap image = null;
		try {
			is = mContext.getResources().getAssets().open(fileName);
		} catch (Exception e) {
		}
		if (is != null) {
			image = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		if (image == null) {
			// Fall back to the native decoder, which reports back via callbackOpenImage.
			try {
				wait = false;
				imageData = null;
				imageHeight = 0;
				imageWidth = 0;
				openImage(manager, fileName);
				// Polls every 100 ms until callbackOpenImage has set wait. If the callback runs
				// inside openImage itself, the first check after one sleep ends the loop.
				while (true) {
					synchronized (wait) {
						Thread.sleep(100);
						if (wait) break;
					}
				}
				if (imageData != null && imageWidth > 0 && imageHeight > 0)
					image = Bitmap.createBitmap(imageData, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clears the shared decode fields so that a later call cannot pick up pixels left from
		// this one.
		wait = false;
		imageData = null;
		imageHeight = 0;
		imageWidth = 0;
		return image;
	}

	/**
	 * The data array must hold at least width * height ARGB pixels, since getImage passes it
	 * straight to Bitmap.createBitmap.
	 */
	public void callbackOpenImage(int width, int height, int[] data) {
		imageData = data;
		imageWidth = width;
		imageHeight = height;
		synchronized (wait) {
			wait = true;
		}
	}

	private static native void start(boolean load);

	private static native void end(boolean load);

	public native void openImage(AssetManager manager, String fileName);

	/* Logs the output of "wm size"; always returns null. */
	public static Rect getSize() {
		InputStream in = null;
		String[] bufStr = null;

		// A split of a non-empty string always has at least one element, so the loop exits after
		// one read unless the command output is empty, which breaks out.
		do {
			try {
				in = new ProcessBuilder(new String[] { "wm", "size" }).start().getInputStream();
				byte[] buff = new byte[1024];
				if (in.read(buff) == -1) {
					break;
				}
				bufStr = new String(buff).split("\n|:");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} while (bufStr != null && bufStr.length <= 0);

		for (int i = 0; bufStr != null && i < bufStr.length; i++) {
			Log.e(TAG, bufStr[i]);
		}
		try {
			if (in != null) in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	private void setRealDeviceSizeInPixels() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		display.getMetrics(metrics);
		int rotation = windowManager.getDefaultDisplay().getRotation();
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
		// DisplayMetrics can exclude system bars. On API 14–16 the raw size comes from the hidden
		// getRawWidth and getRawHeight methods via reflection, and from API 17 from getRealSize;
		// if the reflective call fails, the metrics size is kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				mScreenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
				mScreenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
			} catch (Exception ignored) {
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
				mScreenWidth = realSize.x;
				mScreenHeight = realSize.y;
			} catch (Exception ignored) {
			}
		}

		// The first guess is landscape when the rotation is 0 or 180, and the measured sides then
		// override it. For example, 1920x1080 at ROTATION_90 starts false and is corrected to
		// true. A square screen keeps the rotation-based guess.
		landscape = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
		if (mScreenWidth > mScreenHeight && !landscape) landscape = true;
		else if (mScreenWidth < mScreenHeight && landscape) landscape = false;
	}
}
