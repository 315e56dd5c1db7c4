/*
 * Guards Spring MVC controller calls with a session login check that runs only when BaseConfig's
 * export flag is on. preHandle lets through handlers that are not controller methods and any path
 * containing an allow-list entry. It then compares the session's userName and password attributes
 * with the configured user and the MD5 hex of the configured password, and redirects to /login
 * when they do not match. postHandle and afterCompletion do nothing.
 */
package com.zenronix.datakbase.ds.interceptor;

import com.zenronix.datakbase.ds.base.BaseConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UrlPathHelper;

/**
 * 用户登录检查拦截器
 */
@Component
public class LoginInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(LoginInterceptor.class);

    @Autowired
    private BaseConfig baseConfig;

    @Override
    public boolean preHandle(
            HttpServletRequest request,
            HttpServletResponse response,
            Object handler) throws Exception {


        // When the export flag is off, every request passes with no session check.
        if (!baseConfig.isExport()) {
            return true;
        }

        //如果不是映射到方法直接通过
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }

        String[] allowUrls = {"/login", "/toLogin", "/logout", "/file/image/",
                "/file/fileDownload/", "/getDataSrcFieldList", "/getFileDataList",
                "/getDataSrcDataList", "/getDataSrcDataListBySql", "/getDataSrcDisData",
                "/getConditionDataList", "/getMaxDateTime", "/getUserPropAuth", "/getUserPropList",
                "/freeOfGetData", "/getVisibleDataSource", "export", "/getPageData"};
        String url = new UrlPathHelper().getPathWithinApplication(request);
        // Matching is by substring anywhere in the path, not by prefix: "/ds/getPageData/1"
        // passes, and so does any path containing the bare text "export".
        for (String strUrl : allowUrls) {
            if (url.contains(strUrl)) {
                return true;
            }
        }


        // getSession() creates a session when none exists, so a first visit has null attributes
        // and falls through to the redirect.
        HttpSession session = request.getSession();
        // The session attribute must hold the lowercase hex MD5 digest of the configured password,
        // not the plain text, for the comparison below to succeed.
        String md5pwd = DigestUtils.md5Hex(baseConfig.getLoginPwd().getBytes("UTF-8"));

        String loginUserName = (String) session.getAttribute("userName");

        String loginPassWd = (String) session.getAttribute("password");

        log.debug("logUsr:{}", loginUserName);
        log.debug("usr:{}", baseConfig.getLoginUser());

        if (loginUserName != null && loginUserName.equals(baseConfig.getLoginUser())
                && loginPassWd != null && loginPassWd.equals(md5pwd)) {
            return true;
        }
        // Returning false after the redirect stops the handler chain, so the controller never
        // runs.
        response.sendRedirect(request.getContextPath() + "/login");
        return false;
    }

    @Override
    public void postHandle(
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            Object o,
            ModelAndView modelAndView) throws Exception {

    }

    @Override
    public void afterCompletion(
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            Object o,
            Exception e) throws Exception {

    }
}
