/*
 * Plain serializable value holder for six nullable fields, filled through its constructors or
 * setters and returned unchanged by its getters; nothing here touches storage, uploads or syncs,
 * so the two Boolean fields only record flags.
 */
package cn.obrotec.sa.dao;

import java.io.Serializable;

public class VoiceRecord implements Serializable{
	private String name;
	private Integer duration;
	private Boolean isUploaded;
	private Boolean isSync;
	private String playUrl;
	private String saleleadFlag;
	
	public VoiceRecord(String name, Integer duration, Boolean isUploaded, Boolean isSync, String playUrl,String  saleleadFlag) {
		super();
		this.name = name;
		this.duration = duration;
		this.isUploaded = isUploaded;
		this.isSync = isSync;
		this.playUrl = playUrl;
		this.saleleadFlag = saleleadFlag;
	}
	/**
	 * Sets only name; the other five fields stay null, so getIsUploaded and getIsSync can return
	 * null.
	 */
	public VoiceRecord(String name) {
		super();
		this.name = name;
	}
	
	/**
	 * Leaves all six fields null until the setters fill them.
	 */
	public VoiceRecord() {
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getDuration() {
		return duration;
	}
	public void setDuration(Integer duration) {
		this.duration = duration;
	}
	public Boolean getIsUploaded() {
		return isUploaded;
	}
	public void setIsUploaded(Boolean isUploaded) {
		this.isUploaded = isUploaded;
	}
	public Boolean getIsSync() {
		return isSync;
	}
	public void setIsSync(Boolean isSync) {
		this.isSync = isSync;
	}
	public String getPlayUrl() {
		return playUrl;
	}
	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
	public String getSaleleadFlag() {
		return saleleadFlag;
	}
	public void setSaleleadFlag(String saleleadFlag) {
		this.saleleadFlag = saleleadFlag;
	}
}
