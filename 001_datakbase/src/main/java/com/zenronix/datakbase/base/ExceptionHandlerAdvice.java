/*
 * Catches any exception that escapes request handling, writes a detailed log entry, and answers
 * the client with a short JSON body. resolveException builds the log text from the request URI,
 * the handler's class and method, and the parameters. It then adds the exception type and cause,
 * extra properties for APIException, and only those stack frames whose class names match the
 * configured package regex. The client sees only flag 0 and a message that names the URI. The
 * compiled regex is cached in a field on first use.
 */
package com.zenronix.datakbase.base;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenronix.datakbase.utils.APIException;
import com.zenronix.datakbase.utils.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * 系统异常处理类
 *
 */

@ControllerAdvice
public class ExceptionHandlerAdvice {
    private final static Logger log = LoggerFactory.getLogger(ExceptionHandlerAdvice.class);
    /**
     * 要打印堆栈信息的包名正则表达式
     */
    @Value("${exception.packageRegex}")
    private String packageRegex;
    /**
     * Null until getPackagePattern first compiles packageRegex.
     */
    private Pattern packagePattern;
/**
 * Writes the JSON straight to the response writer and returns null instead of a view.
 */
@ExceptionHandler(value = Exception.class)
@ResponseBody
public ModelAndView resolveException(HttpServletRequest request,
                                     HttpServletResponse response,
                                     HandlerMethod handler, Exception e) throws IOException {
    request.setCharacterEncoding("UTF-8");
    // The response encoding must be set before getWriter is first called, or the writer keeps the
    // container's default charset and the Chinese text may be garbled.
    response.setCharacterEncoding("UTF-8");
    Gson gson = new Gson();
    Map<String, Object> result = new HashMap<String, Object>(2);
    // Flag 0 has the same value as SysConstant.ERROR.
    result.put("flag", 0);
    String message = "";

    // With a handler, the log opens with the request details. Without one, it opens with the
    // exception message only when that message is not blank, and otherwise message stays empty.
    if(null != handler){ // controller发生的异常
        message = String.format("接口 [%s] 出现异常\n方法：%s.%s\n参数：%s\n",
                request.getRequestURI(),
                handler.getBean().getClass().getName(),
                handler.getMethod().getName(),
                getParams(request.getParameterMap()));
    } else if(Utils.isNotBlank(e.getMessage())){ // 非controller发生的异常
        message = e.getMessage();
    }

    // For an APIException, the wrapped exception from getE supplies the type and cause, but the
    // stack frames still come from the APIException itself.
    if(e instanceof APIException){
        APIException aex = (APIException)e;
        message += "异常类型：" + aex.getE().getClass().getName() + "\n";
        message += getCause(aex.getE());
        message += getExtraMessage(aex);
        message += getStackTrace(e);
    } else {
        message += "异常类型：" + e.getClass().getName() + "\n";
        message += getCause(e);
        message += getStackTrace(e);
    }
    result.put("msg", String.format("接口 [%s] 出现异常", request.getRequestURI()));//参数、类名、异常原因只记入日志
    log.error(message);
    // checkError flushes the writer and reports whether an earlier write failed; the JSON is
    // skipped in that case.
    if(!response.getWriter().checkError()){
        response.getWriter().write(gson.toJson(result));
    }
    return null;
}

    /**
     * 解析请求参数
     * @return
     */
    private String getParams(Map<String, String[]> paramMap){
        // A null or empty map yields 无 instead of empty brackets.
        if(null == paramMap || 1 > paramMap.size()){
            return "无";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for(String key : paramMap.keySet()){
            // For a=1,2 and b=3 this builds [a=[1,2],b=[3]], with keys in the map's iteration
            // order.
            builder.append(key).append("=[").append(StringUtils.join(paramMap.get(key), ","))
                    .append("],");
        }
        // Removes the comma after the last pair. This needs at least one key, which the early
        // return ensures; with no keys it would delete the opening bracket.
        builder.deleteCharAt(builder.length() - 1).append("]");
        return builder.toString();
    }

    /**
     * 获取异常原因及异常信息
     * @param e
     * @return
     */
    private String getCause(Exception e){
        StringBuilder builder = new StringBuilder();
        // Each line is added only if it has content, so an exception with no cause and a blank
        // message gives an empty string.
        if(null != e.getCause()){
            builder.append("异常原因：").append(e.getCause()).append("\n");
        }
        if(Utils.isNotBlank(e.getMessage())){
            builder.append("异常信息：").append(e.getMessage()).append("\n");
        }
        return builder.toString();
    }
    /**
     * 获取异常堆栈信息
     * @param e
     * @return
     */
    private String getStackTrace(Exception e){
        StringBuilder builder = new StringBuilder();
        builder.append("异常栈信息：\n");
        StackTraceElement[] stackTraces = e.getStackTrace();
        for(int i = 0; i < stackTraces.length; i ++){
            // Frames from classes outside the configured packages are dropped; if none match, only
            // the heading line is left.
            if(!getPackagePattern().matcher(stackTraces[i].getClassName()).matches()){
                continue;
            }
            builder.append(stackTraces[i].toString()).append("\n");
        }
        return builder.toString();
    }

    /**
     * 获取附加信息
     * @param apiException
     * @return
     */
    private String getExtraMessage(APIException apiException){
        StringBuilder builder = new StringBuilder();
        builder.append("附加信息：\n");
        // The message property, when present, comes before the url line.
        if(apiException.hasProperty("message")){
            builder.append(apiException.getProperty("message")).append("\n");
        }
        if(apiException.hasProperty("url")){
            // The url line is written only when a url property exists, and its wording depends on
            // the type of the wrapped exception.
            if(apiException.getE() instanceof  URISyntaxException){
                builder.append("接口: ").append(apiException.getProperty("url"))
                        .append("访问失败！");
            }
            // SocketTimeoutException is a subclass of IOException, so it is tested first to get
            // the timeout wording instead of the generic call-error one.
            if(apiException.getE() instanceof SocketTimeoutException){
                builder.append("接口: ").append(apiException.getProperty("url"))
                        .append("超时！");
            }else if(apiException.getE() instanceof IOException){
                builder.append("接口: ").append(apiException.getProperty("url"))
                        .append("调用异常！");
            }
            // JsonSyntaxException is not an IOException, so this test is separate. A wrapped
            // exception that matches none of these types still gets the newline below.
            if(apiException.getE() instanceof JsonSyntaxException){
                builder.append("接口: ").append(apiException.getProperty("url"))
                        .append("调用失败！解析应答报文失败！");
            }
            builder.append("\n");
        }
        return builder.toString();
    }
    private Pattern getPackagePattern(){
        if(null == packagePattern){
            // Wraps the regex in a group followed by any characters, so it matches class names
            // that start with it. For example, with com\.zenronix, the class
            // com.zenronix.datakbase.X matches but org.foo.Y does not.
            packagePattern = Pattern.compile("("+ packageRegex +")[\\w\\W]*");
        }
        return packagePattern;
    }
}
