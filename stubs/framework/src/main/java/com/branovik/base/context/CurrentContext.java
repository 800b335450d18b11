// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.context;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Who calls and for which warehouse centre / project / tenant: read from the request headers
 * ({@link ContextHeaders}) or set on the thread by code.
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class CurrentContext {

    private String userId;
    private String account;
    private String userName;
    private String whcenterId;
    private String projectId;
    private String tenantId;
    private boolean admin;
}
