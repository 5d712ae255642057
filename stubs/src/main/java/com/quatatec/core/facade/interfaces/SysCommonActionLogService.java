// Stand-in for the core service's action-log interface (the real library is not available here).
package com.quatatec.core.facade.interfaces;

/** Records an operator's action. */
public interface SysCommonActionLogService {

    /**
     * @param content       what was done (the callers pass a JSON text)
     * @param operationType an ActionLogEnum code
     * @param module        the business module, e.g. "COUPONMANUAL"
     */
    void collect(String content, Integer operationType, String module);
}
