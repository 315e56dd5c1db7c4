/*
 * Runs the external shell steps of a project export and turns each outcome into normal return or a
 * BaseException. Three methods split a command line on whitespace, merge stderr into stdout, read
 * all output and then wait for the process. In those three, success is decided by exact marker
 * lines the script prints (S000, S001, "Unknow argument"), not by the exit code. execCopyFileNum
 * instead copies a readme variant chosen from the feature flags and checks the exit status of cp.
 */
package com.zenronix.datakbase.export.utils;

import com.zenronix.datakbase.export.base.BaseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecShellUtils {
    private static final Logger log = LoggerFactory.getLogger(ExecShellUtils.class);

    /**
     * 解压工程文件shell
     *
     * @param shellStr
     */
    public static void execGetNeedProjectShell(StringBuilder shellStr) {
        /**字符是否返回标志位*/
        boolean execShellRet = false;
        // status keeps the last marker seen, "0" for S000 and "1" for S001; a later marker
        // overwrites an earlier one.
        String status = "";

        // Because the command is split on whitespace and ProcessBuilder runs the program directly,
        // no argument in shellStr can contain spaces, and no shell quoting or expansion applies.
        try {
            log.info("shellStr:" + shellStr.toString());

            //错误输出并入标准输出，读完输出再等待脚本结束，输出多时脚本不会阻塞
            Process ps = new ProcessBuilder(shellStr.toString().split("\\s+")).redirectErrorStream(true).start();
            BufferedReader br = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line;

            // Lines are compared exactly, so a marker with trailing spaces or a carriage return is
            // not recognised.
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
                if (line.equals("S000")) {
                    execShellRet = true;
                    status = "0";
                }
                if (line.equals("S001")) {
                    execShellRet = true;
                    status = "1";
                }
            }
            br.close();
            ps.waitFor();
            String result = sb.toString();
            log.info(result);
            // Output containing neither marker counts as failure even if the script exited with
            // status 0, because the value returned by waitFor is not examined.
            if (!execShellRet) {
                log.error("执行项目解压的shell脚本错误");
                throw new BaseException(0, "执行项目解压的shell脚本错误");
            }

            if ("1".equals(status)){
                log.error("执行项目解压的shell脚本错误");
                throw new BaseException(0, "执行项目解压的shell脚本错误");
            }
        } catch (InterruptedException e) {
            // Every failure path, including an IOException while starting the process, ends in a
            // BaseException with the same fixed message, and the original exception is not
            // attached.
            log.error("执行项目解压的shell脚本错误");
            throw new BaseException(0, "执行项目解压的shell脚本错误");
        } catch (Exception e) {
            log.error("执行项目解压的shell脚本错误");
            throw new BaseException(0, "执行项目解压的shell脚本错误");
        } finally {
            if (!execShellRet) {
                log.error("执行项目解压的shell脚本错误");
                throw new BaseException(0, "执行项目解压的shell脚本错误");
            }
        }
    }

    /**
     * 执行增加cas模块的shell
     *
     * @param shellStr
     */
    public static void execNeedCasOrNot(StringBuilder shellStr) {
        /**字符是否返回标志位*/
        boolean execShellRet = false;
        // status is "0" after S000 and "1" after the "Unknow argument" line, which is compared
        // verbatim.
        String status = "";
        try {
            log.info("shellStr:" + shellStr.toString());

            StringBuffer sb = new StringBuffer();
            //错误输出并入标准输出，读完输出再等待脚本结束，输出多时脚本不会阻塞
            Process ps = new ProcessBuilder(shellStr.toString().split("\\s+")).redirectErrorStream(true).start();

            BufferedReader br = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");

                if (line.equals("S000")) {
                    execShellRet = true;
                    status = "0";

                }
                // This line also sets execShellRet, so the check after the loop reports the
                // parameter message rather than the generic script error.
                if (line.equals("Unknow argument")){
                    execShellRet = true;
                    status = "1";
                }
            }
            br.close();
            ps.waitFor();
            String result = sb.toString();
            log.info(result);
            if (!execShellRet) {
                log.error("执行cas模块的shell脚本错误");
                throw new BaseException(0, "执行cas模块的shell脚本错误");
            }
            if ("1".equals(status)){
                log.error("存在不规范参数");
                throw new BaseException(0, "存在不规范参数");
            }
        } catch (InterruptedException e) {
            log.error("执行cas模块的shell脚本错误");
            throw new BaseException(0, "执行cas模块的shell脚本错误");
        } catch (Exception e) {
            log.error("执行cas模块的shell脚本错误");
            throw new BaseException(0, "执行cas模块的shell脚本错误");
        } finally {
            if (!execShellRet) {
                log.error("执行cas模块的shell脚本错误");
                throw new BaseException(0, "执行cas模块的shell脚本错误");
            }
        }
    }

    /**
     * 执行项目包压缩
     *
     * @param shellStr
     */
    public static void execPutWarToDownloadShell(StringBuilder shellStr) {
        /**字符是否返回标志位*/
        boolean execShellRet = false;
        String status = "";

        try {

            log.info("shellStr:" + shellStr.toString());

            StringBuffer sb = new StringBuffer();
            //错误输出并入标准输出，读完输出再等待脚本结束，输出多时脚本不会阻塞
            Process ps = new ProcessBuilder(shellStr.toString().split("\\s+")).redirectErrorStream(true).start();

            BufferedReader br = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");

                // Only S000 is recognised here and there is no failure marker, so any output
                // without S000 is treated as failure.
                if (line.equals("S000")) {
                    execShellRet = true;
                }
            }
            br.close();
            ps.waitFor();
            String result = sb.toString();

            log.info(result);
            if (!execShellRet) {
                log.error("执行项目压缩的shell脚本错误");
                throw new BaseException(0, "执行项目解压的shell脚本错误");
            }
        } catch (InterruptedException e) {
            log.error("执行项目压缩的shell脚本错误");
            throw new BaseException(0, "执行项目解压的shell脚本错误");
        } catch (Exception e) {
            log.error("执行项目压缩的shell脚本错误");
            throw new BaseException(0, "执行项目解压的shell脚本错误");
        } finally {
            if (!execShellRet) {
                log.error("执行项目压缩的shell脚本错误");
                throw new BaseException(0, "执行项目解压的shell脚本错误");
            }
        }
    }

    /**
     * 执行添加readme文件
     *
     * @param shellPath   shell运行路径
     * @param packagePath tomcat包路径
     * @param needCas     是否需要cas模块
     * @param needDataSource 是否需要数据源模块
     */
    public static void execCopyFileNum(String shellPath, String packagePath, boolean needCas, boolean needDataSource,boolean simpleExportFlag) {
        // The source file name encodes the flags as digits after "file", needCas first and then
        // needDataSource. For example, needCas=true, needDataSource=false and
        // simpleExportFlag=false copy shellPath/file10.txt to packagePath/readme.txt. With
        // simpleExportFlag=true the copy is file10.md to readme.md.
        StringBuilder fileNameBuild = new StringBuilder();
        fileNameBuild.append("file");
        FlagChangeAddString(fileNameBuild, needCas);
        FlagChangeAddString(fileNameBuild, needDataSource);
        String targetName = "readme.txt";
        if(simpleExportFlag){
            fileNameBuild.append(".md");
            targetName = "readme.md";
        }else{
            fileNameBuild.append(".txt");
        }
        String sourceFile = shellPath + File.separator + fileNameBuild.toString();
        String targetFile = packagePath + File.separator + targetName;
        // Passing a String array to exec keeps each path as one argument, so paths containing
        // spaces are not split.
        String[] shells = {"cp", sourceFile, targetFile};
        try {
            Process ps = Runtime.getRuntime().exec(shells);
            // A non-zero exit from cp, such as a missing readme variant, throws a BaseException.
            // The catch below then logs it and rethrows a new BaseException with the same message.
            if (ps.waitFor() != 0) {
                throw new BaseException(0, "执行shell命令出错");
            }
            log.info("已执行完说明文档拷贝操作");
        } catch (Exception e) {
            log.error("执行shell命令出错", e);
            throw new BaseException(0, "执行shell命令出错");
        }
    }

    /**
     * Appends "1" for true and "0" for false; the order of the calls sets the order of the digits
     * in the file name.
     */
    private static void FlagChangeAddString(StringBuilder fileNameBuild, boolean flag) {
        if (flag) {
            fileNameBuild.append("1");
        } else {
            fileNameBuild.append("0");
        }
    }
}
