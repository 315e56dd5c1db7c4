/*
 * Global Spring MVC handler that catches any exception thrown from a controller, logs a detailed
 * report and answers the client with a short JSON body. The report holds the request URI, handler
 * class, method and parameters, the exception type, cause and message, and any extra properties an
 * APIException carries. It keeps only the stack frames whose class names match
 * exception.packageRegex. The client only gets flag 0 and a message naming the URI, so parameters
 * and causes stay in the log.
 */
package com.zenronix.datakbase.ds.base;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenronix.datakbase.ds.utils.APIException;
import com.zenronix.datakbase.ds.utils.Utils;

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
 * RESTFul API异常拦截器
 * 添加注解@ControllerAdvice，指定扫描此类
 * 添加注解@ResponseBody，返回的对象经由{@link org.springframework.http.converter.HttpMessageConverter}转化后写入body，
 *      （@ControllerAdvice 注解的类中包含 @ExceptionHandler注解方法时，不要使用 @RestControllerAdvice 注解，该注解无法区分视图视图还是数据）
 */
@ControllerAdvice
public class ExceptionHandlerAdvice {
	private static final Logger log = LoggerFactory.getLogger(ExceptionHandlerAdvice.class);

	@Value("${exception.packageRegex}")
	private String packageRegex;
	/**
	 * Compiled on first use by getPackagePattern from packageRegex, then reused for every later
	 * exception.
	 */
	private Pattern packagePattern;

	/**
	 * 定义要处理的异常类型，此方法将处理所有异常
	 *
	 */
	@ExceptionHandler(Exception.class)
	public @ResponseBody
	ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response,
								  HandlerMethod handler, Exception e) throws IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		Gson gson = new Gson();
		Map<String, Object> result = new HashMap<>(2);
		result.put("flag",0);
		String message = "";
		// With a resolved handler, the report starts with the request details and the exception's
		// own message is left to getCause. Without one, it starts with that message if it is not
		// blank.
		if(null != handler) {
			message = String.format("接口 [%s] 出现异常\n方法：%s.%s\n参数：%s\n", request.getRequestURI(), handler.getBean().getClass().getName(),
					handler.getMethod().getName(), getParams(request.getParameterMap()));
		} else if(Utils.isNotBlank(e.getMessage())) {
			message = e.getMessage();
		}
		// For an APIException the type, cause, message and extra data come from the wrapped
		// exception returned by getE, while the stack frames still come from the wrapper itself.
		if (e instanceof APIException) {
			APIException apiException = (APIException) e;
			message += "异常类型：" + apiException.getE().getClass().getName() + "\n";
			message += getCause(apiException.getE());
			message += getExtraMessage(apiException);
			message += getStackTrace(e);
		} else {
			message += "异常类型：" + e.getClass().getName() + "\n";
			message += getCause(e);
			message += getStackTrace(e);
		}
		result.put("msg", String.format("接口 [%s] 出现异常", request.getRequestURI()));//参数、类名、异常原因只记入日志

		// 记录日志
		log.error(message);

		// The JSON is written straight to the response and skipped when the writer is already in
		// an error state; returning null leaves no view to render.
		if (!response.getWriter().checkError()) {
			response.getWriter().write(gson.toJson(result));
		}


		return null;
	}

	/**
	 * 获取参数
	 * @param paramMap
	 * @return
	 */
	private String getParams(Map<String, String[]> paramMap) {
		// Output looks like [a=[1,2],b=[x]], with the last comma dropped before the closing
		// bracket; a null or empty map gives a fixed placeholder text.
		if(null == paramMap || 1 > paramMap.size()) {
			return "无";
		}

		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (String key : paramMap.keySet()) {
			builder.append(key).append("=[").append(StringUtils.join(paramMap.get(key), ",")).append("],");
		}
		builder.deleteCharAt(builder.length() - 1).append("]");

		return builder.toString();
	}

	/**
	 * 解析异常信息
	 * @param e
	 * @return
	 */
	private String getCause(Exception e) {
		StringBuilder builder = new StringBuilder();
		// Either part may be missing, so the result can be an empty string.
		if(null != e.getCause()) {
			builder.append("异常原因：").append(e.getCause()).append("\n");
		}

		if(Utils.isNotBlank(e.getMessage())) {
			builder.append("异常信息：").append(e.getMessage()).append("\n");
		}

		return builder.toString();
	}

	/**
	 * 获取异常栈信息
	 *
	 * @param e
	 * @return
	 */
	private String getStackTrace(Exception e) {
		StringBuilder builder = new StringBuilder();
		builder.append("异常栈信息：\n");
		StackTraceElement[] stackTraces = e.getStackTrace();
		for (int i = 0; i < stackTraces.length; i++) {
				if (getPackagePattern().matcher(stackTraces[i].getClassName()).matches()) {
					builder.append(stackTraces[i].toString()).append("\n");
				}
		}

		return builder.toString();
	}

	/**
	 * 获取请求异常的附加信息
	 *
	 * @param apiException
	 * @return
	 */
	private String getExtraMessage(APIException apiException) {
		StringBuilder builder = new StringBuilder();
		builder.append("附加信息：\n");
		if (apiException.hasProperty("message")) builder.append(apiException.getProperty("message")).append("\n");
		if (apiException.hasProperty("url")) {
			if (apiException.getE() instanceof URISyntaxException) {
				builder.append("接口: ").append(apiException.getProperty("url")).append("访问失败！");
			}
			// SocketTimeoutException is a subclass of IOException, so this else-if order gives
			// timeouts their own line instead of the general IO one; the URISyntaxException and
			// JsonSyntaxException checks stand on their own.
			if (apiException.getE() instanceof SocketTimeoutException) {
				builder.append("接口: ").append(apiException.getProperty("url")).append("超时！");
			} else if (apiException.getE() instanceof IOException) {
				builder.append("接口: ").append(apiException.getProperty("url")).append("调用异常！");
			}
			if (apiException.getE() instanceof JsonSyntaxException) {
				builder.append("接口: ").append(apiException.getProperty("url")).append("调用失败！解析应答报文失败！");
			}
			builder.append("\n");
		}

		return builder.toString();
	}

	private Pattern getPackagePattern() {
		if(null == packagePattern) {
			// A prefix matching packageRegex is enough, because [\w\W]* accepts any remaining
			// characters. With com\.example, the class com.example.web.Foo matches and
			// org.springframework.Bar does not.
			packagePattern = Pattern.compile("("+packageRegex+")[\\w\\W]*");
		}

		return packagePattern;
	}
}
