package com.cydalor.viggle.model;

/**
 * One downloaded ad: the ad server's DartModel, the AdThingy fetched from its engagement link, the
 * ad url it was asked for, and which of its tracking pixels have been fired already, so each fires
 * once.
 */
public class DartWrapperModel extends AModel {

	private static final long serialVersionUID = -2285112734526829017L;

	private DartModel dartModel;
	private AdThingy adThingy;
	private String adUrl;

	private boolean firedRequested = false;
	private boolean firedImpression = false;
	private boolean firedStarted = false;
	private boolean firedFinished = false;

	public DartModel getDartModel() {
		return dartModel;
	}

	public void setDartModel(DartModel dartModel) {
		this.dartModel = dartModel;
	}

	public AdThingy getAdThingy() {
		return adThingy;
	}

	public void setAdThingy(AdThingy adThingy) {
		this.adThingy = adThingy;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public boolean hasFiredRequested() {
		return firedRequested;
	}

	public void setFiredRequested(boolean firedRequested) {
		this.firedRequested = firedRequested;
	}

	public boolean hasFiredImpression() {
		return firedImpression;
	}

	public void setFiredImpression(boolean firedImpression) {
		this.firedImpression = firedImpression;
	}

	public boolean hasFiredStarted() {
		return firedStarted;
	}

	public void setFiredStarted(boolean firedStarted) {
		this.firedStarted = firedStarted;
	}

	public boolean hasFiredFinished() {
		return firedFinished;
	}

	public void setFiredFinished(boolean firedFinished) {
		this.firedFinished = firedFinished;
	}
}
