/*
 * Holds a campaign's id, title, image, register count and view count in private fields.
 */
package cn.obrotec.sa.dto.store;

public class Campaign {
	private String id;
	private String title;
	private String image;
	private int registerCount;
	private int viewCount;

	public Campaign() {
	}

}
