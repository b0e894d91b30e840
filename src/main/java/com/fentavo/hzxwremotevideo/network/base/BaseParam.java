/*
 * Base for request parameter objects that turns a subclass into a string map via
 * ParamsUtil.toMapByField. It can also turn that map into a JSON request body. Subclasses only add
 * fields and accessors.
 */
package com.fentavo.hzxwremotevideo.network.base;

import com.fentavo.hzxwremotevideo.utils.ParamsUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class BaseParam {
    /**
     * Passes this, so the runtime subclass instance is what ParamsUtil maps, not just BaseParam.
     */
    public HashMap<String, String> getParams() {
        return ParamsUtil.toMapByField(this);
    }

    /**
     * Builds the request body: the map from getParams is wrapped in org.json's JSONObject and
     * serialised, so a map holding idCard mapped to x yields {"idCard":"x"}.
     */
    public String getJsonParams() {
        HashMap<String, String> param = getParams();
        String postBody = "";
        // On a null map, or if building the JSON throws, postBody is returned unchanged and the
        // error is only printed.
        if (param != null) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                postBody = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return postBody;
    }
}
