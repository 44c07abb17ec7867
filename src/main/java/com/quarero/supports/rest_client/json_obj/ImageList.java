/*
 * Holds image names as one semicolon-separated string and splits it on request.
 */
package com.quarero.supports.rest_client.json_obj;

import com.quarero.supports.rest_client.base.BaseJsonObject;

public class ImageList extends BaseJsonObject {

	private String m_sImages;

	public String getM_sImages() {
		return m_sImages;
	}

	public void setM_sImages(String m_sImages) {
		this.m_sImages = m_sImages;
	}

	/**
	 * Null gives null. "a.jpg;b.jpg" gives two entries and text with no semicolon gives one; split
	 * drops trailing empty parts, so "a.jpg;" gives one.
	 */
	public String[] getImageList() {

		if (m_sImages == null) {

			return null;

		} else {

			if (m_sImages.indexOf(";") == -1) {
				
				return new String[] { m_sImages };

			} else {
				
				return m_sImages.split(";");
			}

		}

	}

}
