/*
 * Registers a springdoc API group for the stock-check controller package, built only when the
 * springdoc.api-docs.enabled property equals "true".
 */
package com.branovik.stock.check.config;

import com.branovik.base.conf.SwaggerConfigHelper;
import com.branovik.base.constants.ApiGroupConsts;

import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "springdoc.api-docs.enabled", havingValue = "true")
public class StockCheckSwaggerConfig extends SwaggerConfigHelper {


    @Bean
    public GroupedOpenApi stockCheckApi() {
        // One group key both names the group and looks up its display name in the group
        // dictionary, so the two must stay in step; the package array limits which controllers are
        // scanned.
        return super.buildProductApi("group_stock_check",
                ApiGroupConsts.GroupDict.getByGroup("group_stock_check").getDisplayName(),
                        null,
                        new String[]{"com.branovik.stock.check.controller"});
    }

}
