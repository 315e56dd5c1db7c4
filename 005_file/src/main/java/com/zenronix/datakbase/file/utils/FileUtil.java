/*
 * Static helpers that turn an MD5 string into a two-level relative directory and convert it to and
 * from an AES-encrypted hex string. One AES key is built on the first getKey call and cached in
 * the static field key. MD5ToPath and pathToMD5 share that key, so each reverses the other.
 */
package com.zenronix.datakbase.file.utils;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

    private static Logger logger = LoggerFactory.getLogger(FileUtil.class);

    public static Key key = null;

    /**
     * 获取文件存储的相对路径
     */
    public static String fileMD5ToDir(String fileMD5){
        String dir = null;
        if(Utils.isNotBlank(fileMD5)){
            // For example, "abcdef…" becomes "ab/cd/". A non-blank digest shorter than four
            // characters throws, and a blank one returns null.
            dir=fileMD5.substring(0,2)+"/"+fileMD5.substring(2,4)+"/";
        }
        return dir;
    }

    public static Key getKey() throws NoSuchAlgorithmException {
        if( null == key){
            //AES要求密钥长度为128位必须是的长度必须是16个字节，
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG" );
            // Seeding SHA1PRNG before its first output makes it deterministic in the standard
            // provider. The same key is therefore built on every start, so strings encrypted in
            // earlier runs still decrypt.
            random.setSeed("datak".getBytes());
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128, random);
            SecretKey secretKey = keyGenerator.generateKey();
            byte[] keyBytes = secretKey.getEncoded();
            //转换to AES密钥
            key = new SecretKeySpec(keyBytes, "AES");
        }
        return key;
    }


    /**
     * ECB with a fixed key maps the same MD5 to the same hex every time. A 32-character digest
     * pads to 48 bytes, which is 96 hex characters. Any failure is logged and returns null.
     */
    public static String MD5ToPath(String MD5){
        String path = null;
        try{
            Cipher cipher=Cipher.getInstance("AES/ECB/PKCS5Padding");
            //使用加密模式初始化 密钥
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            //按单部分操作加密或解密数据，或者结束一个多部分操作。
            byte[] result = cipher.doFinal(MD5.getBytes());
            //这里加了一层十六进制编码 否则会出现乱码
            path = Hex.encodeHexString(result);
        }catch (Exception e){
           logger.error("加密异常");
        }
        return path;
    }

    /**
     * Bad hex, bad padding or a null path is caught and logged, and the method returns null.
     */
    public static String pathToMD5(String path){
        String MD5 = null;
        try{
            Cipher cipher=Cipher.getInstance("AES/ECB/PKCS5Padding");
            //使用解密模式初始化 密钥
            cipher.init(Cipher.DECRYPT_MODE, getKey());
            //解密前先做十六进制解码
            byte[] result = cipher.doFinal(Hex.decodeHex(path.toCharArray()));
            // Decoding uses the default charset, which matches the getBytes call in MD5ToPath.
            MD5 = new String(result);
        }catch (Exception e){
            logger.error("解密异常：{}", path, e);
        }
        return MD5;
    }

}
