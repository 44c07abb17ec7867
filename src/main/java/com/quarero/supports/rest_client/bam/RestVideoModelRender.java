/*
 * Downloads a JSON list of model and render number pairs from the server and logs each pair. It
 * stores the list in DataManager and returns it. callCache serves the stored list only when it has
 * at least one entry, so an empty list never counts as cached.
 */
package com.quarero.supports.rest_client.bam;

import android.util.Log;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.ModelRender;

import java.util.ArrayList;

public class RestVideoModelRender extends VolleyService {

	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
		ModelRenderObject modelObject = null;
		// A parse failure is only printed. modelObject then stays null and the method still
		// returns a result holding an empty list.
		try {
			modelObject = fromJson(responseStr,
					ModelRenderObject.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Copies the devices array into a list; a null object or a null array both leave it empty.
		ArrayList<ModelRender> arrayModel = new ArrayList<ModelRender>();
		if (modelObject  != null) {
			ModelRender[] modelRenders = modelObject.getDevices();
			if (modelRenders != null) {
				for (ModelRender render : modelRenders) {
					arrayModel.add(render);
				}
			}
		}
		Log.i("Model_render", "arrayModel.size:"+arrayModel.size());
		if (arrayModel.size() > 0) {
			for (int i = 0; i < arrayModel.size(); i++) {
				Log.i("Model_render", "model_number:"+arrayModel.get(i).getModel_number()+",render_number:"+arrayModel.get(i).getRender_number());
			}
		}
		// The stored list is replaced even when it is empty. callCache then reports no cache,
		// because it needs size > 0.
		DataManager.setArrayModelRender(arrayModel);
		return new RestResult(arrayModel);
	}

	@Override
	protected String generateServiceUrl() {
		String json_url = String.format(getString(R.string.json_url_video_render),
				User.getUser().serverURL);
		return json_url;
	}

	@Override
	protected boolean callCache() {
		ArrayList<ModelRender> arrayModel = DataManager.getArrayModelRender();
		boolean hasCache = false;
		if (arrayModel != null && arrayModel.size() > 0) {
			getRestHandler().onReturnInner(
					new RestResult(arrayModel));
			hasCache = true;
		}
		return hasCache;
	}

	/**
	 * Only devices is read here; status is kept but never read.
	 */
	private class ModelRenderObject {
		private String status;
		private ModelRender[] devices;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public ModelRender[] getDevices() {
			return devices;
		}

		public void setDevices(ModelRender[] devices) {
			this.devices = devices;
		}

	}
}
