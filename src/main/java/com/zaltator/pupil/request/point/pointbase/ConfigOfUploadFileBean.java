/*
 * Holds upload settings taken from a response (accessid, host, policy, signature, expire, callback
 * and the target dir) along with local file paths. The upload key is derived as dir followed by a
 * name from EncryptionUtils.md5File. Every key getter returns an empty string while dir is null.
 */
package com.zaltator.pupil.request.point.pointbase;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.utils.EncryptionUtils;
import com.zaltator.pupil.utils.FileDirUtils;

public class ConfigOfUploadFileBean extends BaseRespone {

    public String filePath21 = "E:\\ws\\test_real_wov_file.wov";
    public String filePath3 = FileDirUtils.APP_BASE_USER_DIR + "/test.wov";

    public String accessid;
    public String host;
    public String policy;
    public String signature;
    public String expire;
    public String callback;
    public String dir;
    public String newFileName;
    public String filePath;
    public String xmlResFilePath;

    /**
     * The 21 and 3 variants use fixed test paths and append .wov and .wav respectively; the plain
     * variant adds no extension.
     */
    public String getNewFileName21(){
        return EncryptionUtils.md5File(filePath21) + ".wov";
    }

    public String getNewFileName3(){
        return EncryptionUtils.md5File(filePath3) + ".wav";
    }

    //filePath一定不能为空
    public String getNewFileName(){
        return EncryptionUtils.md5File(getFilePath());
    }

    /**
     * For a path ending in .zip the name is empty, so getKey(filepath) returns dir alone; for
     * example, dir "xml/" gives the key "xml/". For any other path the argument is ignored and
     * filePath is used.
     */
    public String getNewFileName(String uploadPath){
        //若使用的.zip文件路径，直接返回空
        if(uploadPath != null){
            if (uploadPath.endsWith(".zip")){
                return "";
            }
        }
        //filePath一定不能为空
        return EncryptionUtils.md5File(getFilePath());
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }

    /**
     * dir的值+newFileName作为key
     */
    public String getKey(){
        // The name is recomputed from filePath on every call; the newFileName field set by
        // setNewFileName is not read here.
        return dir == null ? "" : (dir + getNewFileName());
    }

    /**
     * .zip文件路径时只返回dir
     */
    public String getKey(String filepath){
        return dir == null ? "" : (dir + getNewFileName(filepath));
    }

    /**
     * Sets the prefix that every key getter uses to "xml/".
     */
    public void setXmlFileKey(){
        this.dir = "xml/";
    }

    public String getKey21(){
        return dir == null ? "" : (dir + getNewFileName21());
    }

    public String getKey3(){
        return dir == null ? "" : (dir + getNewFileName3());
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getXmlResFilePath() {
        return xmlResFilePath;
    }

    public void setXmlResFilePath(String xmlResFilePath) {
        this.xmlResFilePath = xmlResFilePath;
    }

    @Override
    public String toString() {
        // Calls getNewFileName twice, once directly and once through getKey, so filePath must be
        // set before this is used.
        String s = "accessid = " + accessid
                + ",\n host = " + host
                + ",\n policy = " + policy
                + ",\n signature = " + signature
                + ",\n expire = " + expire
                + ",\n callback = " + callback
                + ",\n dir = " + dir
                + ",\n newFileName = " + getNewFileName()
                + ",\n key = " + getKey()
                + ",\n filePath = " + getFilePath();
        return s;
    }

}
