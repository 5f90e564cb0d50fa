/*
 * Builds a QosConfigDataEntity from the config map, reading both the switch percentage and the
 * black list out of the same srvRspStatistics JSON entry.
 */
package com.yy.mobile.http.qos;

import com.example.configcenter.DataParser;
import com.example.configcenter.Publess;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QosConfigData$Parser implements DataParser<QosConfigDataEntity>{
    @Override
    public QosConfigDataEntity parse(Map<String, String> config) {
        Gson gson=Publess.gson();
        QosConfigDataEntity data = new QosConfigDataEntity();
        String switchJson = config.get("srvRspStatistics");
        if (switchJson != null) {
            try {
                // getString also accepts a JSON number and returns its text form, which
                // Integer.valueOf then parses into the QoS percentage.
                Integer switchValue = Integer.valueOf(new JSONObject(switchJson).getString("switch"));
                data.setMQosPercentage(switchValue);
            } catch (JSONException e) {
               Publess.logger().e(e);
            }
        }
        String blackListJson=config.get("srvRspStatistics");
        if(blackListJson!=null){
            try {
                // black_list is read as text, so an array comes back as its JSON string and Gson
                // parses that into a String array; a missing key throws JSONException, which is
                // logged and leaves the black list unset.
                String[] blackList=gson.fromJson(new JSONObject(blackListJson).getString("black_list"),new TypeToken<String[]>(){}.getType());
                data.setBlackList(blackList);
            } catch (JSONException e) {
                Publess.logger().e(e);
            }
        }



        return data;
    }
}
