/*
 * A plain row object for the contents table. Text fields default to empty strings and timeStamp to
 * 0, and En_contentsManager copies it to and from the columns of the same names.
 */
package se.selrebex.app.tables;

/**
 * One row of the content table.
 */
public class En_Content {
	private String title = "";
	private String body = "";
	private String referenceURL = "";
	private String valid = "";
	private String type = "";
	/**
	 * The sort key of En_contentsManager.getRow, where the higher value wins.
	 */
	private long timeStamp;
	/**
	 * Rows sharing this value are read together by getRowsWithExtId and appear once in
	 * getListOfIdsFromRefUrl.
	 */
	private String extId = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getReferenceURL() {
		return referenceURL;
	}

	public void setReferenceURL(String referenceURL) {
		this.referenceURL = referenceURL;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getExtId() {
		return extId;
	}

	public void setExtId(String extId) {
		this.extId = extId;
	}
}
