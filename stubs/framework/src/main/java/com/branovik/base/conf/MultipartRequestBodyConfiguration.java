// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.conf;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.MethodParameter;
import org.springframework.core.ResolvableType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartRequest;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload endpoints declare {@code @RequestBody List<MultipartFile>}: the files of a multipart request are bound
 * to such a parameter (all uploaded files, in the order of the form). Put before Spring's own resolvers, which would
 * otherwise try to read the multipart body as JSON.
 */
@Configuration(proxyBeanMethods = false)
public class MultipartRequestBodyConfiguration {

    @Bean
    public static BeanPostProcessor multipartRequestBodyResolverInstaller() {
        return new BeanPostProcessor() {
            @Override
            public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
                if (bean instanceof RequestMappingHandlerAdapter adapter && adapter.getArgumentResolvers() != null) {
                    List<HandlerMethodArgumentResolver> resolvers = new ArrayList<>();
                    resolvers.add(new MultipartFilesBodyResolver());
                    resolvers.addAll(adapter.getArgumentResolvers());
                    adapter.setArgumentResolvers(resolvers);
                }
                return bean;
            }
        };
    }

    /** {@code @RequestBody List<MultipartFile>} from the files of the multipart request. */
    static class MultipartFilesBodyResolver implements HandlerMethodArgumentResolver {

        @Override
        public boolean supportsParameter(MethodParameter parameter) {
            if (!parameter.hasParameterAnnotation(RequestBody.class) || !List.class.equals(parameter.getParameterType())) {
                return false;
            }
            return MultipartFile.class.equals(ResolvableType.forMethodParameter(parameter).getGeneric(0).resolve());
        }

        @Override
        public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                      NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
            List<MultipartFile> files = new ArrayList<>();
            MultipartRequest multipartRequest = webRequest.getNativeRequest(MultipartRequest.class);
            if (multipartRequest != null) {
                multipartRequest.getMultiFileMap().values().forEach(files::addAll);
            }
            return files;
        }
    }
}
