package com.zoho.creator.jframework;

/**
 * How an image, signature or scan field takes its input.
 */
public class ZCUserInput {
	private boolean imageFromGalleryAllowed = true;
	private boolean cameraSwitchAllowed = true;
	private int defaultCamera = 0;
	private boolean timerEnabled = false;
	private boolean barCode = false;
	private boolean qrCode = false;
	boolean previewEnabled = false;
	int previewDuration = 0;
	boolean manualEntryDisabled = false;
	boolean showOnLoad = false;

	ZCUserInput(boolean imageFromGalleryAllowed, boolean cameraSwitchAllowed, int defaultCamera, boolean timerEnabled, boolean barCode, boolean qrCode) {
		this.imageFromGalleryAllowed = imageFromGalleryAllowed;
		this.cameraSwitchAllowed = cameraSwitchAllowed;
		this.defaultCamera = defaultCamera;
		this.timerEnabled = timerEnabled;
		this.barCode = barCode;
		this.qrCode = qrCode;
	}

	public boolean isImageFromGalleryAllowed() {
		return imageFromGalleryAllowed;
	}

	public boolean isCameraSwitchAllowed() {
		return cameraSwitchAllowed;
	}

	/**
	 * 0 the back (primary) camera, 1 the front one.
	 */
	public int getDefaultCamera() {
		return defaultCamera;
	}

	public boolean isTimerEnabled() {
		return timerEnabled;
	}

	public boolean isBarCode() {
		return barCode;
	}

	public boolean isQRCode() {
		return qrCode;
	}

	public boolean isPreViewEnabled() {
		return previewEnabled;
	}

	/**
	 * Seconds a captured picture is shown before it is taken.
	 */
	public int getPreViewDuration() {
		return previewDuration;
	}

	/**
	 * For a scan field: the value can only come from the scanner.
	 */
	public boolean isManualEntryDisabled() {
		return manualEntryDisabled;
	}

	/**
	 * For a scan field: the scanner opens with the form.
	 */
	public boolean isShowOnLoad() {
		return showOnLoad;
	}
}
