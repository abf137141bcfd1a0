package com.huawei.playerinterface.fingerprint;

/**
 * Plain holder for fingerprint reporting settings. Setters store values as given with no range or
 * null checks, so callers must validate mode, timeout and threshold themselves.
 */
public class FingerPrintPara {
    private int mode = 0;
    private int timeout = 30;
    /**
     * Threshold is a float, so fractional values such as 2.5 are kept as is.
     */
    private float threshold = 5;
    /**
     * No default: stays null until setFingerPrintData is called, so readers must handle null.
     */
    private String fingerPrintData;
	
	/**
	 * Get the mode of reporting fingerprints
	 * @return the mode, default value 0
	 */
    public int getMode() {
        return mode;
    }

	/**
	 * Set the mode of reporting fingerprints
	 * @param mode
	 * 				the mode of reporting fingerprints
	 */
    public void setMode(int mode) {
        this.mode = mode;
    }

	/**
	 * Get the timeout for the playback to report fingerprint data,
	 * that is, the interval for reporting fingerprint
	 * @return timeout, default value 30
	 */
    public int getTimeout() {
        return timeout;
    }

	/**
	 * Set playback to report fingerprint data timeout,
	 * that is, the interval for reporting fingerprint
	 * @param timeout the interval for reporting fingerprint
	 */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

	/**
	 *
	 * @return threshold value, default value 5
	 */
    public float getThreshold() {
        return threshold;
    }

	/**
	 * Fingerprint reported frequency threshold value
	 * @param threshold default value 5
	 */
    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

	/**
	 *
	 * @return String, fingerprint information
	 */
    public String getFingerPrintData() {
        return fingerPrintData;
    }

	/**
	 * Set fingerprint information
	 * @param fingerPrintData String, fingerprint information
	 */
    public void setFingerPrintData(String fingerPrintData) {
        this.fingerPrintData = fingerPrintData;
    }
}
