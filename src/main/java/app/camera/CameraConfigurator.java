package app.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public final class CameraConfigurator {

	/** Context used to look up the display rotation */
	public final Context context;
	/**
	 * An initialization constructor
	 * @param context An instance of a context, used for some hardware specific
	 * adjustments.
	 */
	public CameraConfigurator(Context context) {
		this.context = context;
	}
	/**
	 * Used to split the comma separated zoom values.
	 */
	public static final Pattern commaPattern = Pattern.compile(",");
	/**
	 * We match the values from a comma separated string against a zoom value
	 * given in tenths and return the value that is closest to it, also in tenths.
	 * @param csvValues A CSV string of values to match against
	 * @param f The value to be matched for similarity, in tenths
	 * @return the closest value from the CSV string multiplied by 10, or f if a
	 * value can not be parsed
	 */
	public static int findClosestZoom(CharSequence csvValues, int f) {
		// Starts from 0, so a listed value replaces it only when it lies closer to f than 0 does.
		// Ties keep the earlier value because the test is strict. Example: "1.0,1.5,2.0,2.5,3.0"
		// with f = 27 gives 25, since |27 - 25| = 2 beats |27 - 30| = 3.
		int ratio = 0;
		for (String val : commaPattern.split(csvValues)) {
			double trimmed;
			// Any unparsable entry ends the search and returns f unchanged. This includes the
			// single empty entry that an empty string splits into.
			try { trimmed = Double.parseDouble(val.trim()); }
			catch (NumberFormatException e) { return f; }
			// multiply the double value by 10 to "convert" to integer
			int converted = (int)(trimmed * 10);
			if (Math.abs(f - converted) < Math.abs(f - ratio))
				ratio = converted;
		}
		return ratio;
	}
	/**
	 * Compute the appropriate orientation based on the various rotations
	 * discussed here:
	 * 
	 * http://developer.android.com/reference/android/hardware/Camera.html
	 * #setDisplayOrientation(int)
	 * 
	 * @param cameraId The id of the camera
	 * @return The display orientation in degrees
	 */
	@SuppressWarnings("deprecation")
	public int computeDisplayOrientation(int cameraId) {
		CameraInfo cameraInfo = new CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		
		WindowManager wm = (WindowManager)
				context.getSystemService(Context.WINDOW_SERVICE);
		// A rotation value outside the four cases leaves degrees at 0.
		int degrees = 0;
		// Compute for the display rotation
		switch (wm.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0: degrees = 0; break;
		case Surface.ROTATION_90: degrees = 90; break;
		case Surface.ROTATION_180: degrees = 180; break;
		case Surface.ROTATION_270: degrees = 270; break;
		}
		int result;
		if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera example: sensor 270 and display 90 give (270 + 90) % 360 = 0, then (360
			// - 0) % 360 = 0. The second modulo maps 360 back to 0.
			result = (cameraInfo.orientation + degrees) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		} else {  // back-facing
			// Adding 360 keeps the sum non-negative before the modulo. Sensor 90 and display 270
			// give (90 - 270 + 360) % 360 = 180.
			result = (cameraInfo.orientation - degrees + 360) % 360;
		}
		return result;
	}
	
	/**
	 * Picks the landscape size whose area is closest to the desired dimensions.
	 * @param cameraSizes The sizes to choose from
	 * @return The closest landscape size, or null if there is none
	 */
	public final Size pickClosestLandscapeSize(List<Size> cameraSizes, int
			desiredWidth, int desiredHeight) {
		try {
			ArrayList<Size> supportCameraSizes = new ArrayList<Size>();
			for (Size size : cameraSizes) {
				// The strict comparison drops square and portrait sizes.
				if (size.width > size.height) {
					supportCameraSizes.add(size);
				}
			}
			Collections.sort(supportCameraSizes,
					new SizeComparator(desiredWidth, desiredHeight));
			// A null list, or one with no landscape size, throws here or in the loop, and the
			// catch turns that into a null result.
			return supportCameraSizes.get(0);
		} catch (Exception e) {
			return null;
		}
	}
	
	public final ArrayList<Size> filterPreviewSizes(List<Size> cameraSizes,
			int desiredWidth, int desiredHeight) {
		// Always returns a list, possibly empty; a null input yields an empty list.
		ArrayList<Size> supportCameraSizes = new ArrayList<Size>();
		try {
			// keep landscape sizes between 480x320 and 800x600, other than the desired one
			for (Size size : cameraSizes) {
				int width = size.width;
				int height = size.height;
				if (width > height && (width != desiredWidth || 
						height != desiredHeight)) {
					if (width <= 800 && height <= 600 && width >= 480
							&& height >= 320) {
						supportCameraSizes.add(size);
					}
				}
			}
			Collections.sort(supportCameraSizes,
					new SizeComparator(desiredWidth, desiredHeight));
		} catch (Exception e) {
		}
		return supportCameraSizes;
	}
	
	/**
	 * helper class for sorting the camera sizes by how close their area is to a target area
	 */
	public class SizeComparator implements Comparator<Size> {
		/**
		 * Initialization constructor
		 * @param w
		 * @param h
		 */
		public SizeComparator(int w, int h) {
			targetWidth = w;
			targetHeight = h;
		}
		/**
		 * The target width
		 */
		public int targetWidth;
		/**
		 * The target height
		 */
		public int targetHeight;
		/**
		 * Orders by how far each area is from the target area. For a 1280x720 target, 1280x720
		 * scores 0 and 1920x1080 scores 1152000, so the exact match sorts first.
		 */
		@Override
		public int compare(Size arg0, Size arg1) {
			return Math.abs(arg0.width * arg0.height - targetWidth * targetHeight) -
					Math.abs(arg1.width * arg1.height -targetWidth * targetHeight);
		}
	}
	/**
	 * Helper method to determine whether an existing list of Size contains a size
	 * that matches the target dimensions of width and height
	 * @param sizes The list of sizes the method check against
	 * @param w The desired width
	 * @param h The desired height
	 * @return true if the desired dimensions exist from the list of sizes given,
	 * false otherwise
	 */
	public final boolean containsSize(List<Size> sizes, int w, int h) {
		if (sizes == null)
			return false;
		for (Size s : sizes)
			if (s.width == w && s.height == h)
				return true;
		return false;
	}
	/**
	 * Apply specific camera parameters and adjust them to specific hardware and
	 * what that hardware supports.
	 * @param camera The Camera Hardware object to manipulate
	 * @param cameraId The id of the camera
	 * @param desiredWidth
	 * @param desiredHeight
	 * @return The display orientation that was set
	 * 
	 * @throws RuntimeException This exception is thrown when CameraParameters
	 * could NOT be set.
	 */
	public int applyCameraParameters(Camera camera, int cameraId,
			int desiredWidth, int desiredHeight) {
		// All settings go into this one Parameters object and reach the camera only through
		// setParameters. The display orientation is set on the camera directly, before that call.
		Parameters cameraParameters = camera.getParameters();
		List<String> focusModes = cameraParameters.getSupportedFocusModes();
		if (focusModes.contains("continuous-video"))
			cameraParameters.setFocusMode("continuous-video");
		Size bestSize = pickClosestLandscapeSize(
				cameraParameters.getSupportedPreviewSizes(), desiredWidth, desiredHeight);
		if (bestSize != null)
		{
			cameraParameters.setPreviewSize(bestSize.width, bestSize.height);
		}
		cameraParameters.setPreviewFormat(ImageFormat.NV21);
		applyZoomParameters(cameraParameters);
		int orientation = computeDisplayOrientation(cameraId);
		camera.setDisplayOrientation(orientation);
		// A rejected setParameters throws a RuntimeException. The fallbacks below retry with other
		// preview sizes and keep every other setting already placed in cameraParameters.
		try {
			camera.setParameters(cameraParameters);
		}
		catch (Exception ex) {
			ArrayList<Size> sizes = filterPreviewSizes(cameraParameters.
					getSupportedPreviewSizes(), desiredWidth, desiredHeight);
			// Try the remaining sizes, closest first
			if (sizes.size() > 0) {
				int i = 0;
				// Stops at the first size the camera accepts. If every size is rejected, the loop
				// ends without throwing and the last tried size stays in cameraParameters.
				do {
					cameraParameters.setPreviewSize(sizes.get(i).width,
							sizes.get(i).height);
					try {
						camera.setParameters(cameraParameters);
						break;
					} catch (Exception e) {
						// try the next size
					} finally { ++i; }
				} while (i < sizes.size());
			}
			else if (containsSize(cameraParameters.getSupportedPreviewSizes(),
					864, 480)
					) {
				// Reached only when no size passed the filter and the camera lists 864x480.
				cameraParameters.setPreviewSize(864,  480);
				try{
					camera.setParameters(cameraParameters);
				}
				catch (Exception ex1) {
					// Last attempt
					if (containsSize(cameraParameters.getSupportedPreviewSizes(),
							960, 480)) {
						cameraParameters.setPreviewSize(960, 480);
						// Only this last call is left uncaught, so its failure is the
						// RuntimeException the method documents.
						camera.setParameters(cameraParameters);
					}
				}
			}
		}
		// Returned even when no preview size was accepted.
		return orientation;
	}
	/**
	 * Helper method to set the digital zoom parameters, adjusted to what the
	 * hardware supports.
	 * @param params The camera parameters objects that will be manipulated by
	 * this method.
	 */
	public final void applyZoomParameters(Parameters params) {
		// Zoom values are kept in tenths, so 27 is written out as a zoom of 2.7.
		final int DEFAULT_MAX_ZOOM = 27;
		final double ZOOM_FACTOR = 10.0;
		int maxZoom = DEFAULT_MAX_ZOOM;
		// if digital zoom is not supported, don't bother setting it
		String value = params.get("zoom-supported");
		// A missing "zoom-supported" key does not stop the method; only a value other than true
		// does.
		if (value != null && !Boolean.parseBoolean(value))
			return;
		// The string representation of the max-zoom value that will be
		// supported by the hardware
		value = params.get("max-zoom");
		if (value != null) {
			int z = DEFAULT_MAX_ZOOM;
			// Example: "4.0" becomes 40, and taking the minimum with 27 keeps 27.
			try { z = (int)(Double.parseDouble(value) * ZOOM_FACTOR); }
			catch (NumberFormatException nfe) { z = DEFAULT_MAX_ZOOM; }
			// Take the smaller of the defined max zoom or the default
			if (maxZoom > z)
				maxZoom = z;
		}
		// Take the lowest max zoom value
		value = params.get("taking-picture-zoom-max");
		if (value != null) {
			int z;
			// Read as an integer without scaling by ZOOM_FACTOR, unlike "max-zoom".
			try { z = Integer.parseInt(value); }
			catch (NumberFormatException nfe) { z = DEFAULT_MAX_ZOOM; }
			// Take the smaller of the defined max zoom or the default
			if (maxZoom > z)
				maxZoom = z;
		}
		// The string value of the list of zoom ratios supported by the hardware
		value = params.get("mot-zoom-values");
		if (value != null) {
			// Selects the closest value from the CSV string representing the ratios
			maxZoom = findClosestZoom(value, maxZoom);
		}
		value = params.get("mot-zoom-step");
		if (value != null) {
			double d;
			try { d = Double.parseDouble(value.trim()); }
			catch (NumberFormatException e) {d = 0;}
			// Example: a step of "0.5" gives s = 5 and rounds 27 down to 25. A step of 0.1 or
			// less, or an unparsable one, gives s <= 1 and leaves maxZoom alone.
			int s = (int)(d * ZOOM_FACTOR);
			// Need to floor the zoom step
			if (s > 1)
				maxZoom -= (maxZoom % s);
		}
		// Now set the selected zoom value
		value = params.get("max-zoom");
		if (value != null || params.get("mot-zoom-values") != null) {
			// If zoom support does exist, set it
			params.set("zoom", String.valueOf(maxZoom / ZOOM_FACTOR));
		}
		// Apply the same value to the picture zoom
		value = params.get("taking-picture-zoom-max");
		// Unlike "zoom", this key gets the integer value in tenths.
		if (value != null)
			params.set("taking-picture-zoom", maxZoom);
	}
}
