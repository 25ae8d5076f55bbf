/*
 * Wraps a list of BookDetailRecordDTO entries under a single data field, read and written through
 * a plain getter and setter.
 */
package cn.obrotec.sa.dto.store;

import java.util.List;

public class BookDetailRecordPageDTO {

	private List<BookDetailRecordDTO> data;

	public BookDetailRecordPageDTO() {

	}

	public List<BookDetailRecordDTO> getData() {
		return data;
	}

	public void setData(List<BookDetailRecordDTO> data) {
		this.data = data;
	}

}
