package com.quarero.supports.rest_client.json_obj;

/**
 * Reply of the notes service for one vehicle: the user's note, null when there is none.
 */
public class UserNotes {

	private String note;

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/** The note's text ("" when there is none): the VDP and the list rows read the note this way. */
	@Override
	public String toString() {
		return note == null ? "" : note;
	}
}
