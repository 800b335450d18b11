// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.conf;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.TenantLineInnerInterceptor;
import com.branovik.base.context.BaseContext;
import com.branovik.base.context.CurrentContextFilter;
import com.branovik.base.context.WmsContext;
import com.branovik.base.feign.ContextHeaderFeignInterceptor;
import com.branovik.base.generator.BatchNoGenerator;
import com.branovik.base.generator.SequenceGenerator;
import com.branovik.base.mybatis.AutoFillMetaObjectHandler;
import com.branovik.base.mybatis.WhcenterLineHandler;
import com.branovik.base.service.BarcodeParserService;
import com.branovik.base.service.RedisLock;
import com.branovik.base.util.SpringContextUtil;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.env.Environment;

/**
 * Beans of the framework: request context (header filter, Feign header forwarding), MyBatis-Plus
 * (warehouse-centre scope + MariaDB paging, auto-fill), locks, sequences, barcode parsing.
 */
@Configuration(proxyBeanMethods = false)
public class BaseFrameworkConfiguration {

    @Bean
    public static SpringContextUtil springContextUtil() {
        return new SpringContextUtil();
    }

    @Bean
    public WmsContext wmsContext() {
        return new WmsContext();
    }

    @Bean
    public BaseContext baseContext() {
        return new BaseContext();
    }

    @Bean
    public FilterRegistrationBean<CurrentContextFilter> currentContextFilter() {
        FilterRegistrationBean<CurrentContextFilter> registration = new FilterRegistrationBean<>(new CurrentContextFilter());
        registration.setOrder(Ordered.HIGHEST_PRECEDENCE + 10);
        registration.addUrlPatterns("/*");
        return registration;
    }

    @Bean
    public ContextHeaderFeignInterceptor contextHeaderFeignInterceptor(WmsContext wmsContext) {
        return new ContextHeaderFeignInterceptor(wmsContext);
    }

    @Bean
    @ConditionalOnMissingBean
    public MybatisPlusInterceptor mybatisPlusInterceptor(WmsContext wmsContext) {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        interceptor.addInnerInterceptor(new TenantLineInnerInterceptor(new WhcenterLineHandler(wmsContext)));
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }

    @Bean
    public SequenceGenerator sequenceGenerator(RedissonClient redissonClient, Environment environment) {
        return new SequenceGenerator(redissonClient, environment);
    }

    @Bean
    public AutoFillMetaObjectHandler autoFillMetaObjectHandler(WmsContext wmsContext, SequenceGenerator sequenceGenerator) {
        return new AutoFillMetaObjectHandler(wmsContext, sequenceGenerator);
    }

    @Bean
    public BatchNoGenerator batchNoGenerator(SequenceGenerator sequenceGenerator) {
        return new BatchNoGenerator(sequenceGenerator);
    }

    @Bean
    public RedisLock redisLock(RedissonClient redissonClient, @Value("${wms.lock.lease-seconds:60}") long leaseSeconds) {
        return new RedisLock(redissonClient, leaseSeconds);
    }

    @Bean
    public BarcodeParserService barcodeParserService() {
        return new BarcodeParserService();
    }
}
