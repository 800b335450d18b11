// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.conf;

import org.springdoc.core.models.GroupedOpenApi;

/**
 * Base of the services' OpenAPI group configurations.
 */
public abstract class SwaggerConfigHelper {

    /**
     * OpenAPI group of the controllers in the given packages (and matching the given paths, when given).
     */
    protected GroupedOpenApi buildProductApi(String group, String displayName, String[] pathsToMatch, String[] packagesToScan) {
        GroupedOpenApi.Builder builder = GroupedOpenApi.builder()
                .group(group)
                .displayName(displayName);
        if (packagesToScan != null && packagesToScan.length > 0) {
            builder.packagesToScan(packagesToScan);
        }
        if (pathsToMatch != null && pathsToMatch.length > 0) {
            builder.pathsToMatch(pathsToMatch);
        }
        return builder.build();
    }
}
