/*
 * Mutable holder pairing an identifier string with an int progress value and two text fields;
 * either constructor sets them, and the getters and setters read or replace each one
 * independently.
 */
package com.beltenor.aicam.http.downloadManager;

public class ApkStatus {
	private String vid;
	private int progress;
	private String bttext;
	private String dec;
	public ApkStatus(String vid, int progress, String bttext,String dec) {
		super();
		this.vid = vid;
		this.progress = progress;
		this.bttext = bttext;
		this.dec=dec;
	}
	/**
	 * This constructor leaves bttext null until setBttext is called.
	 */
	public ApkStatus(String vid, int progress,String dec) {
		super();
		this.vid = vid;
		this.progress = progress;
		this.dec=dec;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getBttext() {
		return bttext;
	}

	public void setBttext(String bttext) {
		this.bttext = bttext;
	}

	public String getDec() {
		return dec;
	}

	public void setDec(String dec) {
		this.dec = dec;
	}

}
