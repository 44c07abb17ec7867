/*
 * Package-private data holder for two string arrays, subscripted and unsubscripted; toString uses
 * Arrays.toString, so a null array prints as "null" instead of throwing.
 */
package com.quarero.supports.rest_client.json_obj;

class Events {

	private String[] unsubscripted;

	private String[] subscripted;

	public String[] getUnsubscripted() {
		return unsubscripted;
	}

	public void setUnsubscripted(String[] unsubscripted) {
		this.unsubscripted = unsubscripted;
	}

	public String[] getSubscripted() {
		return subscripted;
	}

	public void setSubscripted(String[] subscripted) {
		this.subscripted = subscripted;
	}

	@Override
	public String toString() {

		return "ClassPojo [unsubscripted = " + java.util.Arrays.toString(unsubscripted)
				+ ", subscripted = " + java.util.Arrays.toString(subscripted) + "]";
	}
}
