/*
 * Keeps API modules in a concurrent map keyed by each module's own name, so adding a module with a
 * name already present replaces the earlier one without releasing it.
 */
package com.yy.mobile.util.javascript.apiModule;

import android.text.TextUtils;

import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class ApiModuleManager implements IApiModuleManager {

    private Map<String, IApiModule> apiModuleMap = new ConcurrentHashMap<>();

    @Override
    public void addModule(IApiModule apiModule) {
        // Modules with a null or empty name are never stored, so getModule can never find them.
        if(!TextUtils.isEmpty(apiModule.moduleName())){
            apiModuleMap.put(apiModule.moduleName(), apiModule);
        }else {
            MLog.warn("ApiModuleManager","invalid module name, skip mapping.");
        }
    }

    @Override
    public void removeModule(IApiModule apiModule) {
        apiModuleMap.remove(apiModule.moduleName());
        apiModule.release();
    }

    @Override
    public void removeModuleByName(String moduleName) {
        // Unlike removeModule, this only unmaps the module and does not call its release.
        apiModuleMap.remove(moduleName);
    }

    @Override
    public IApiModule getModule(String moduleName) {
        return apiModuleMap.get(moduleName);
    }

    public void release(){
        // The map is copied and cleared before any release runs, so lookups made during the
        // releases already miss, and every module mapped at that moment is released.
        List<IApiModule> copyOnModify = new ArrayList<>(apiModuleMap.values());
        apiModuleMap.clear();

        for(IApiModule entry:copyOnModify){
            entry.release();
        }
    }
}
