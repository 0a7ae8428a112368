/*
 * Carries a request result as a JSON object, with a numeric code under "error", a message under
 * "tip" and an optional server object under "data". The setters log a JSONException instead of
 * throwing it. The readers return 0, "" or null when a key is missing or has the wrong type.
 */
package com.pridanex.net;

import org.json.JSONException;
import org.json.JSONObject;

public class RspData extends JSONObject {
    public RspData(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public RspData(){
        super();
    }

    public RspData(int errorCode,String errorTip){
        super();
        this.setErrorCode(errorCode);
        this.setErrorTip(errorTip);
    }

    public RspData(int errorCode){
        super();
        this.setErrorCode(errorCode);
    }

    public void setErrorCode(int errorCode){
        try {
            this.put("error",errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setErrorTip(String errorTip){
        try {
            this.put("tip",errorTip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * getInt also converts numeric strings, so "404" gives 404. A missing key also gives 0, so
     * success cannot be told apart from no code.
     */
    public int errorCode(){
        if(this.has("error")){
            try {
                return this.getInt("error");
            } catch (JSONException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Reads "tip" only when "error" is present and returns "" when "tip" itself is missing.
     */
    public String errorTip(){
        if(this.has("error")){
            try {
                return this.getString("tip");
            } catch (JSONException e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns null when "data" is missing or is not a JSON object.
     */
    public JSONObject getData(){
        if(this.has("data")){
            try {
                return this.getJSONObject("data");
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }
}
