/*
 * Holds a published message and converts it into a PubMsg through toPubMsg. The two id fields are
 * kept in step: either setter writes both, and either getter prefers id and falls back to _id.
 * Conversion copies id, title, content and signature, takes the publish time from publishOn or
 * else createdOn, and sets both read flags of the result from isRead.
 */
package cn.obrotec.sa.dto.support;

import cn.obrotec.sa.dao.PubMsg;

import java.util.Date;

public class PubMsgDTO {
	private String _id;
	private String id;
	private String title;
	private String content;
	private String signature;
	// 是否读取
	private boolean hasRead;
	// 是否读取
	private boolean isRead;
	private Date publishOn;
	private Date createdOn;
	private String publishBy;

	/**
	 * If publishOn and createdOn are both null, setPublishOn is never called on the new PubMsg.
	 * Example: publishOn null and createdOn set gives a result published at createdOn.
	 */
	public PubMsg toPubMsg() {
		PubMsg pubMsg = new PubMsg();
		pubMsg.setId(get_id());
		pubMsg.setTitle(getTitle());
		pubMsg.setContent(getContent());
		pubMsg.setSignature(getSignature());
		if (getPublishOn() != null) {
			pubMsg.setPublishOn(getPublishOn());
		}
		if (getPublishOn() == null && getCreatedOn() != null) {
			pubMsg.setPublishOn(getCreatedOn());
		}
		pubMsg.setHasRead(isRead());
		pubMsg.setLocalHasRead(isRead());
		return pubMsg;
	}

	public PubMsgDTO() {
	}

	/**
	 * Since both setters write both fields, the two fields differ only when one is assigned other
	 * than through these setters; then a non-null id always wins.
	 */
	public String getId() {
		return id == null ? _id : id;
	}

	public void setId(String id) {
		this.id = id;
		this._id = id;
	}

	public String get_id() {
		return id == null ? _id : id;
	}

	public void set_id(String _id) {
		this.id = _id;
		this._id = _id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public Date getPublishOn() {
		return publishOn;
	}

	public void setPublishOn(Date publishOn) {
		this.publishOn = publishOn;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public String getPublishBy() {
		return publishBy;
	}

	public void setPublishBy(String publishBy) {
		this.publishBy = publishBy;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean read) {
		isRead = read;
	}

}
