/*
 * A plain holder whose setters fill the fields. getHashtable turns four of them (brd_idx, title,
 * content, date) into a row keyed ntIdx, ntTitle, ntContent and ntDate, boxing the index as an
 * Integer.
 */
package galsavo.com.rimetalk.sdk.model;

import java.util.Hashtable;

/**
 * Notice record, filled from the notice list and kept in t_notice. The strings default to "",
 * since the table's columns are NOT NULL and Hashtable rejects null values.
 */
public class MNotice
{
	private int brd_idx = 0;
	private String code = "";
	private String title = "";
	private String content = "";
	private String reply = "";
	private String name = "";
	private String date = "";
	private int end_idx = 0;

	public int getBrd_idx() {
		return brd_idx;
	}

	public void setBrd_idx(int brd_idx) {
		this.brd_idx = brd_idx;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setEnd_idx(int end_idx) {
		this.end_idx = end_idx;
	}

	/**
	 * Title, content and date must not be set to null: the empty-string defaults only hold until a
	 * setter replaces them, and Hashtable.put throws NullPointerException on a null value.
	 */
	public Hashtable<String,Object> getHashtable() {
		Hashtable<String,Object> item = new Hashtable<>();
		item.put("ntIdx",getBrd_idx());
		item.put("ntTitle",getTitle());
		item.put("ntContent",getContent());
		item.put("ntDate",getDate());
		return item;
	}
}
