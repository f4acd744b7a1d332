/*
 * Parses a JSON action reply string into message, state, name, result, URL and saved-data fields,
 * and keeps the parsed object as the original data. The state text becomes an enum, and the result
 * string can be reparsed on demand as a JSON object or array.
 */
package solvinix.com.utils.h12306.net;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionMsg {
	private String result; 
	private String message;
	private ActionState state;
	private String name;
	private JSONObject preferences;
	private String actionUrl;
    private JSONObject oriData;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ActionState getState() {
		return state;
	}

	/**
	 * Maps the text through mState, so an unknown or null string becomes UNDEFINED rather than
	 * null.
	 */
	public void setState(String state) {
		this.state=mState(state);
	}

	public void setState(ActionState state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONObject getPreferences() {
		return preferences;
	}

	public void setPreferences(JSONObject preferences) {
		this.preferences = preferences;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public enum ActionState {DONE,PROCESSING,ERROR,UNDEFINED};
	
	public ActionMsg(String msg){
		JSONObject oJson=new JSONHome(msg).getJSONObject();
		// When the parse yields null, every field stays null, including state, which is then null
		// rather than UNDEFINED; oriData is still set, to null.
		if (oJson!=null) {
			// optString with a null fallback leaves absent keys as null instead of the empty
			// string.
			setMessage(oJson.optString("action_msg",null));
			setState(oJson.optString("action_state",null));
			setName(oJson.optString("action_name",null));
			setResult(oJson.optString("action_result",null));
			setActionUrl(oJson.optString("action_url",null));
			setPreferences(oJson.optJSONObject("data_need_save"));
		}
        setOriData(oJson);
	}
	public JSONObject getResultJSONObject(){
		JSONObject oJSONObject=null;
		try {
			// Any exception while parsing, such as a result that is not object text, is swallowed
			// and null is returned; the array variant below behaves the same way.
			oJSONObject=new JSONObject(getResult());
		} catch (Exception e) {	}
		return oJSONObject;
	}
	public JSONArray getResultJSONArray(){
		JSONArray jsonArray=null;
		try {
			jsonArray=new JSONArray(getResult());
		} catch (Exception e) {}
		return jsonArray;
	}
	private ActionState mState(String state){
		// Matching is exact and case-sensitive: only "done" maps to DONE, while "Done" maps to
		// UNDEFINED.
		if ("processing".equals(state)) {
			return ActionState.PROCESSING;
		}else if("error".equals(state)){
			return ActionState.ERROR;
		}else if("done".equals(state)){
			return ActionState.DONE;
		}else{
			return ActionState.UNDEFINED;
		}
	}

    public JSONObject getOriData() {
        return oriData;
    }

    public void setOriData(JSONObject oriData) {
        this.oriData = oriData;
    }
}
