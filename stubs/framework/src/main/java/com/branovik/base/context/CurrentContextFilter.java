// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.context;

import com.branovik.base.util.ThreadMsgUtil;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import org.springframework.web.filter.OncePerRequestFilter;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the context headers of each request into {@link CurrentContextHolder} and clears the thread
 * (context and collected messages) when the request is done.
 */
public class CurrentContextFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        CurrentContext previous = CurrentContextHolder.peek();
        CurrentContextHolder.set(fromRequest(request));
        try {
            chain.doFilter(request, response);
        } finally {
            CurrentContextHolder.set(previous);
            ThreadMsgUtil.clear();
        }
    }

    static CurrentContext fromRequest(HttpServletRequest request) {
        String userName = request.getHeader(ContextHeaders.USER_NAME);
        if (userName != null) {
            userName = URLDecoder.decode(userName, StandardCharsets.UTF_8);
        }
        return CurrentContext.builder()
                .userId(blankToNull(request.getHeader(ContextHeaders.USER_ID)))
                .account(blankToNull(request.getHeader(ContextHeaders.USER_ACCOUNT)))
                .userName(blankToNull(userName))
                .whcenterId(blankToNull(request.getHeader(ContextHeaders.WHCENTER_ID)))
                .projectId(blankToNull(request.getHeader(ContextHeaders.PROJECT_ID)))
                .tenantId(blankToNull(request.getHeader(ContextHeaders.TENANT_ID)))
                .admin(Boolean.parseBoolean(request.getHeader(ContextHeaders.ADMIN)))
                .build();
    }

    private static String blankToNull(String value) {
        return value == null || value.isBlank() ? null : value.trim();
    }
}
