/*
 * Sends form-encoded POST requests through one Apache HttpClient that is built at construction and
 * kept until close. The constructor reads the timeout from the Spring bean named APIConfig, so an
 * instance can be created only when SpringContextUtils can reach that bean.
 */
package com.zenronix.datakbase.utils;

import com.zenronix.datakbase.base.APIConfig;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP客户端，超时时间取 APIConfig 的 httpclient.read.timeout（毫秒）
 */
public class HttpUtil {
    private static final Logger logger = LoggerFactory.getLogger(HttpUtil.class);

    private final CloseableHttpClient httpClient;

    public HttpUtil() {
        APIConfig apiConfig = (APIConfig) SpringContextUtils.getBean("APIConfig");
        // A non-numeric setting throws NumberFormatException. The one value, in milliseconds,
        // bounds connecting, leasing a pooled connection and waiting for data.
        int timeOut = Integer.parseInt(apiConfig.getHttpClientTimeOut());
        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(timeOut)
                .setConnectionRequestTimeout(timeOut).setSocketTimeout(timeOut).build();
        try {
            httpClient = HttpClients.custom().setDefaultRequestConfig(requestConfig)
                    .setSSLContext(SSLContexts.custom().loadTrustMaterial(new AnyTrustStrategy()).build()).build();
        } catch (GeneralSecurityException e) {
            // Checked SSL setup errors become unchecked, so the constructor needs no throws clause
            // and the field can stay final.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 以表单方式 POST，返回应答内容
     */
    public String doPostForString(String url, Map<String, String> params) throws URISyntaxException, IOException {
        // A malformed url throws URISyntaxException before any request is sent.
        HttpPost post = new HttpPost(new URIBuilder(url).build());
        List<NameValuePair> form = new ArrayList<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        // Values are URL-encoded as UTF-8, so a=1 and b=x y become a=1&b=x+y.
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        // The body is read and returned whatever the status code, and try-with-resources closes
        // the response afterwards.
        try (CloseableHttpResponse response = httpClient.execute(post)) {
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        }
    }

    /**
     * A failure while closing is logged, not thrown.
     */
    public void close() {
        try {
            httpClient.close();
        } catch (IOException e) {
            logger.error("关闭HTTP客户端失败", e);
        }
    }
}
