package cardscan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to scan and recognize credit cards using the device's camera
 */
public class CardScanner implements CardScanListener {
	public boolean recognized = false;
	private String packageName = "";
	boolean active = false;
	boolean resultSent = false;
	private TextDetector detector;
	private CardNumberRecognizer recognizer;
	private Activity activity;
	private FrameSize previewSize;
	private FrameSize displaySize;
	private double scaleRatio;
	private Bitmap scratchBitmap = null;

	private List numbers;
	private List dates;

	private Camera camera;

	private boolean skipDatePrefix;

	private int frameCount = 0;
	// One OCR thread for every scanner, so frames are handled one at a time, restarts included.
	private static OcrEngine ocrEngine;
	private int attemptCount = 0;
	private boolean processing = false;
	private boolean busy = false;
	private boolean paused = false;
	private boolean failed = false;

	 CardScanListener listener;

	@Override
	public void onCardResult(String number, String date) {

	}

	/**
	 * Returns the value seen most often, with ties going to the earliest entry because the count
	 * must be strictly greater. An empty list returns "". For ["a","b","a"] the result is "a".
	 */
	private String mostFrequent(List list, boolean defaultToUnknown) {
		int maxCount = 0;
		int mostFrequentItem = -1;
		for(int i = 0; i < list.size(); ++i) {
			int count = 0;
			for(int j = 0; j < list.size(); ++j) {
				if(((String) list.get(i)).equals(list.get(j))) ++count;
			}
			if(count > maxCount) {
				maxCount = count;
				mostFrequentItem = i;
			}
		}
		// The && binds before ||, so "" is returned when every value appears only once and
		// defaultToUnknown is false, or when the list is empty.
		if(maxCount == 1 && defaultToUnknown == false || mostFrequentItem == -1) return "";
		return (String) list.get(mostFrequentItem);
	}

	public boolean addDate(String date) {
		boolean result = false;
		if(date.length() > 0) {
			dates.add(date);
			result = true;
		}
		return result;
	}

	public boolean addNumber(String number) {
		boolean result = false;
		if(number.length() > 0) {
			numbers.add(number);
			result = true;
		}
		return result;
	}

	/**
	 * Models load only on the first call while active, or again after a load that failed. Each is
	 * then run once on the 100x100 scratch bitmap, so scratchBitmap must already exist. Returns
	 * true only in the call that loaded them.
	 */
	private boolean initModels() {
		boolean result = false;
		if(active) {
			resultSent = false;
			recognized = false;
			setProcessing(false);
			busy = false;
			paused = false;
			failed = false;
			attemptCount = 0;
			if(detector == null) {
				try {
					detector = ModelLoader.loadDetector(activity.getAssets(), "file:///android_asset/A0D3F1B5D7.rhm");
					recognizer = CardNumberRecognizer.create(activity.getAssets(), "file:///android_asset/B6D2A9F7C3.rhm");
					detector.detectRegions(scratchBitmap, scratchBitmap.getWidth(), scratchBitmap.getHeight());
					recognizer.recognize(scratchBitmap, false, false);
					result = true;
				} catch (IOException e) {
					ActivityUtils.showError(activity, "Classifier could not be initialized");
				} finally {
					// A failed load leaves the scanner inactive, so no frame reaches the OCR thread
					// without its models.
					if(!result) {
						detector = null;
						active = false;
					}
				}
			}
		}
		return result;
	}


	private void schedulePreviewFocus() {
		// The Handler binds to the calling thread's Looper, so init must run on a thread that has
		// one. Focus is reset after 500 ms.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				restoreAutoFocus();
			}
		}, 500);
	}

	public void init(Activity activity, Camera camera) {
		this.activity = activity;
		this.camera = camera;

		this.resultSent = false;
		 recognized = false;
		setProcessing( false);
		 busy = false;
		 paused = false;
		 failed = false;
		 attemptCount = 0;
		schedulePreviewFocus();
		this.displaySize = ActivityUtils.getDisplaySize(activity);
		this.previewSize = ActivityUtils.getPreviewSize(camera);
		// displaySize holds metrics height as its width. A 1080x1920 portrait screen with a 1280
		// preview width gives 1920 / 1280 = 1.5.
		this.scaleRatio = (displaySize.getWidth() * 1.0) / (previewSize.getWidth() * 1.0);
		// The activity must implement CardScanListener, or this cast throws ClassCastException.
		listener =  (CardScanListener) this.activity;
	}

	/**
	 * This function starts the credit card scanning
	 * @param activity the host Activity
	 * @return 1 in case of success, negative numbers in case of errors
	 */
	public int start(Activity activity, boolean skipDatePrefix) {
		resultSent = false;
		recognized = false;
		setProcessing( false);
		busy = false;
		paused = false;
		failed = false;
		attemptCount = 0;
		this.skipDatePrefix = skipDatePrefix;
		// The numbers and dates lists are created only here, so addNumber, hasNumber and
		// tryReportResult need start to run first.
		this.numbers = new ArrayList();
		this.numbers.clear();
		this.dates = new ArrayList();
		this.dates.clear();
		this.activity = activity;
		active = true;
		packageName = ActivityUtils.getPackageName(this.activity);
		if(active) {
			scratchBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			initModels();
		} else {
			return -2;
		}
		return 1;
	}

	public boolean hasNumber() {
		return mostFrequent(numbers, false).length() > 0;
	}

	public boolean hasDate() {
		return dates.size() > 0;
	}

	public boolean isProcessing() {
		return processing;
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean isDone() {
		return resultSent;
	}

	/**
	 * applications should call this function from onPreviewFrame every time they receive a new frame
	 * @param data the frame to be analysed
	 */
	public void onPreviewFrame(byte[] data, Camera camera, int startX, int cropWidth, boolean strict) {
		++frameCount;
		// frameCount still rises for frames that are ignored.
		if(!active || resultSent) return;
		if(isProcessing()) return;
		// Frames that arrive while processing is set are dropped until setProcessing(false) is
		// called or the scanner restarts.
		setProcessing(true);
		if(ocrEngine == null) ocrEngine = new OcrEngine();
		ocrEngine.recognize(this, data, startX, cropWidth, scaleRatio, previewSize, detector, recognizer, frameCount, strict);
	}

	public void tryReportResult() {
		if(!active) return;
		if(resultSent) return;
		String number = mostFrequent(numbers, false);
		// A number is reported only after it was seen at least twice. The date may come from a
		// single reading.
		if(number.length() > 0) {
			// Setting resultSent stops onPreviewFrame from scheduling further recognition.
			resultSent = true;
			frameCount = 0;
			numbers.clear();
			// Found some numbers and most frequent one is not below threshold
			String date = mostFrequent(dates, true);
			dates.clear();
			// Report result
			ActivityUtils.logMessage("onVeltroOCR"+"    CardNumber:" +number+"    Date:" +date);
			if(listener != null) {
				Runtime.getRuntime().gc();
				// Optionally drop the first two characters of a long date
				if(date.length() > 5 && this.skipDatePrefix) {
					// With skipDatePrefix set, 1234567 becomes 34567.
					date = date.substring(2, date.length());
				}
				listener.onCardResult(number, date);
			}
			attemptCount = 0;
		}
	}

	void restoreAutoFocus() {
		if(camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				camera.setParameters(parameters);
			} catch (RuntimeException e) {
				// The screen released the camera, on the back key or at destroy, before the reset
				// came due.
			}
		}
	}

	public boolean setProcessing(boolean processing) {
		this.processing = processing;
		return processing;
	}
}
