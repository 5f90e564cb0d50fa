/*
 * Registry contract: add or remove modules, remove by name, and look up by name.
 */
package com.yy.mobile.util.javascript.apiModule;

public interface IApiModuleManager {

    void addModule(IApiModule apiModule);

    void removeModule(IApiModule apiModule);

    void removeModuleByName(String moduleName);

    IApiModule getModule(String moduleName);
}
