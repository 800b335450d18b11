// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.context;

import com.branovik.base.exception.BaseException;
import com.branovik.base.handler.WhcenterIdHandler;
import com.branovik.base.util.StringUtil;

/**
 * Current warehouse centre and project of the request. A centre switched in with
 * {@link WhcenterIdHandler#switchTempWhcenterId} wins over the request's one.
 */
public class WmsContext {

    /**
     * @param required true: fail when no centre is known; false: null when none is known
     */
    public String getCurrentWhcenterId(boolean required) {
        String whcenterId = WhcenterIdHandler.getTempWhcenterId();
        if (StringUtil.isEmpty(whcenterId)) {
            whcenterId = CurrentContextHolder.get().getWhcenterId();
        }
        if (required && StringUtil.isEmpty(whcenterId)) {
            throw new BaseException("No current whcenter (header " + ContextHeaders.WHCENTER_ID + ")");
        }
        return whcenterId;
    }

    /**
     * @param required true: fail when no project is known; false: null when none is known
     */
    public String getCurrentProjectId(boolean required) {
        String projectId = CurrentContextHolder.get().getProjectId();
        if (required && StringUtil.isEmpty(projectId)) {
            throw new BaseException("No current project (header " + ContextHeaders.PROJECT_ID + ")");
        }
        return projectId;
    }
}
