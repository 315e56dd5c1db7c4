/*
 * Stand-in for the data-source web program's "export" endpoint, which the publish export
 * (DatakPublishExportServiceImpl.addDataSourceWeb) posts to at datak.source.web.url + "export".
 * 数据源服务导出接口的替身：POST .../export，表单 destPath、idList（数据源 id 的 JSON 数组），
 * 把 datak_data_source 中这些行以 INSERT 语句追加写入 destPath + 初始化脚本名，
 * 回答 {"flag":1,"data":1}，其中有文件数据源（type 为 2）时 data 为 2；出错回答 {"flag":0,"data":false,"msg":...}。
 * 启动：DataSourceExportServer <数据源库的 JDBC URL> <端口> <数据源工程的初始化脚本名 datak.datasource.initialize.scriptName>
 */
package com.zenronix.datakbase.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataSourceExportServer {

    public static void main(String[] args) throws Exception {
        String jdbcUrl = args[0];
        String scriptName = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            String answer;
            int status = 200;
            if (!exchange.getRequestURI().getPath().endsWith("/export")) {
                status = 404;
                answer = "{\"flag\":0,\"data\":false,\"msg\":\"not found\"}";
            } else {
                try {
                    Map<String, String> form = new HashMap<>();
                    String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine();
                    for (String pair : (body == null ? "" : body).split("&")) {
                        String[] kv = pair.split("=", 2);
                        form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                    }
                    answer = "{\"flag\":1,\"data\":" + export(jdbcUrl, form.get("idList"), form.get("destPath") + scriptName) + "}";
                } catch (Exception e) {
                    answer = "{\"flag\":0,\"data\":false,\"msg\":\"" + String.valueOf(e.getMessage()).replace("\\", "/").replace("\"", "'") + "\"}";
                }
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("data-source export stand-in listening on port " + args[1]);
    }

    /** 写出所列数据源的 INSERT 语句，返回 2（有文件数据源）或 1 */
    static int export(String jdbcUrl, String idList, String scriptFile) throws Exception {
        List<Integer> ids = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(idList);
        while (m.find()) {
            ids.add(Integer.valueOf(m.group()));
        }
        int data = 1;
        StringBuilder sql = new StringBuilder();
        try (Connection conn = DriverManager.getConnection(jdbcUrl);
             PreparedStatement ps = conn.prepareStatement("SELECT * FROM datak_data_source WHERE id IN ("
                     + String.join(",", Collections.nCopies(ids.size(), "?")) + ")")) {
            for (int i = 0; i < ids.size(); i++) {
                ps.setInt(i + 1, ids.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    List<String> columns = new ArrayList<>();
                    List<String> values = new ArrayList<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object value = rs.getObject(i);
                        columns.add(md.getColumnName(i).toLowerCase());
                        values.add(value == null ? "null" : value instanceof Number ? value.toString()
                                : "'" + value.toString().replace("'", "''") + "'");
                    }
                    if (rs.getInt("type") == 2) {
                        data = 2;
                    }
                    sql.append("INSERT INTO datak_data_source (").append(String.join(",", columns))
                            .append(") \n\tVALUES (").append(String.join(",", values)).append(");\r\n");
                }
            }
        }
        File file = new File(scriptFile);
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(sql.toString());
        }
        return data;
    }
}
