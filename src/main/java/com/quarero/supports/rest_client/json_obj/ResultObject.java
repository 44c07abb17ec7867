package com.quarero.supports.rest_client.json_obj;

/**
 * Reply of the push service calls: only a status ("97" on success).
 */
public class ResultObject {

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {

		return "ClassPojo [status = " + status + "]";
	}
}
