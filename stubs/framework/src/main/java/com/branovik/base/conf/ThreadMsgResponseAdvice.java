// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.conf;

import com.branovik.base.model.CommonResult;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.ThreadMsgUtil;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

import java.util.List;

/**
 * Adds the warnings collected with {@link ThreadMsgUtil} to the message of a {@link CommonResult} response
 * (joined by "&lt;br/&gt;").
 */
@RestControllerAdvice
public class ThreadMsgResponseAdvice implements ResponseBodyAdvice<Object> {

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        if (body instanceof CommonResult<?> result) {
            List<String> messages = ThreadMsgUtil.getMsgs();
            if (!messages.isEmpty()) {
                String joined = String.join("<br/>", messages);
                result.setMessage(StringUtil.isEmpty(result.getMessage()) ? joined : result.getMessage() + "<br/>" + joined);
                ThreadMsgUtil.clear();
            }
        }
        return body;
    }
}
