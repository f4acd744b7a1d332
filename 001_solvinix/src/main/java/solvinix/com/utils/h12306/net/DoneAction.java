/*
 * Wraps a follow-up action: a DAction built from the JSON text, plus its data_payload object read
 * separately, which stays null when absent or not an object.
 */
package solvinix.com.utils.h12306.net;

import org.json.JSONObject;

public class DoneAction {
	private DAction dAction;
	private DataPayload dataPayload;
	public DoneAction (JSONObject doneActionJson){
		setdAction(new DAction(doneActionJson.toString()));
		try {
			setDataPayload(new DataPayload(doneActionJson.getJSONObject("data_payload")));
		} catch (Exception e) {	}
	}
	public DAction getdAction() {
		return dAction;
	}
	public void setdAction(DAction dAction) {
		this.dAction = dAction;
	}
	public DataPayload getDataPayload() {
		return dataPayload;
	}
	public void setDataPayload(DataPayload dataPayload) {
		this.dataPayload = dataPayload;
	}
	
	
}
