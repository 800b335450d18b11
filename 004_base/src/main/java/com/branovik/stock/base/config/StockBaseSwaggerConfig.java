/*
 * Registers a springdoc OpenAPI document group, but only when the property
 * springdoc.api-docs.enabled is "true". The group is built by the inherited helper and covers
 * every endpoint in the stock-base controller package.
 */
package com.branovik.stock.base.config;

import com.branovik.base.conf.SwaggerConfigHelper;
import com.branovik.base.constants.ApiGroupConsts;

import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * stock-base 微服务的 OpenAPI 分组配置，
 * 匹配 {@code com.branovik.stock.base.controller} 下的所有接口。
 */
@Configuration
@ConditionalOnProperty(name = "springdoc.api-docs.enabled", havingValue = "true")
public class StockBaseSwaggerConfig extends SwaggerConfigHelper {

    @Bean
    public GroupedOpenApi stockBaseApi() {
        // The group key is used twice, as the group name and for the display-name lookup, so
        // renaming one means renaming the other.
        return super.buildProductApi(
                "group_stock_base",
                ApiGroupConsts.GroupDict.getByGroup("group_stock_base").getDisplayName(),
                null,
                new String[]{"com.branovik.stock.base.controller"});
    }
}
