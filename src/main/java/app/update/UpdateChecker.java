/*
 * Handles the update step of the policy flow: run waits five seconds and then posts message 4 to
 * DataCollector, and processUpdateJson turns an update response into a verified local package.
 * When the JSON asks for an update, the package is downloaded to .ply/plytest.zip and its MD5 is
 * checked against the expected value. On a match it is copied to .ply/ply.zip, the version is
 * written to .ply/ver.ext and message 1000 is posted; when no update is needed, message 1001 is
 * posted instead. The constructor must run first, because every path lookup reads the static
 * context it sets.
 */
package app.update;

import app.util.FileDownloadTask;

import android.content.Context;
import android.util.Log;

import com.gamesec.DataCollector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新包检查
 */

public class UpdateChecker extends Thread {

    public static Context appContext = null;
    public UpdateChecker(Context context){
        appContext = context;
    }

    /**
     * 根据 JSON 下载更新包
     * @param jsonStr 更新 JSON 格式
     * @return 仅在创建目录失败时返回 false
     */
    public static boolean processUpdateJson(String jsonStr)
    {
        // 对 JSON 进行解析
        try {
            // A malformed string, or a missing url, md5 or version when an update is requested,
            // throws JSONException. That exception is caught below, so the method still returns
            // true without downloading.
            JSONObject json = new JSONObject(jsonStr);

            // 没有 "update" 或 "update":false，则不需要更新
            if (!json.has("update") || !json.getBoolean("update")) {
                DataCollector.sendMsgHandler(1001);
                return true;
            }

            // 解析更新内容
            String strDownloadUrl = json.getString("url");
            String strDownloadMd5 = json.getString("md5");
            String strDownloadVer = json.getString("version");

            // 准备目录
            String strFilesPath = appContext.getFilesDir() + "/.ply";
            File fileFilesDir = new File(strFilesPath);
            if (!fileFilesDir.exists()) {
                // mkdir creates only the last directory level, which is enough because getFilesDir
                // already exists; this is the only path that returns false.
                if (!fileFilesDir.mkdir()) {
                    return false;
                }
            }

            // 下载 - 下载到临时文件 plytest.zip
            String downloadPathPlyTest = ( new File(appContext.getFilesDir(), ".ply/plytest.zip") ).getAbsolutePath();
            String pathPlyExtension = ( new File(appContext.getFilesDir(), ".ply/ver.ext") ).getAbsolutePath();

            // Verification and installation happen only in this callback; onFail does nothing.
            FileDownloadTask task = new FileDownloadTask(downloadPathPlyTest, new FileDownloadTask.Callback() {
                @Override
                public void onSuccess() {
                    // 校验下载文件的 md5，不一致则删除
                    String strFileMd5 = computeMd5(downloadPathPlyTest);
                    // A null result from a read error counts as a mismatch; case is ignored
                    // because computeMd5 returns uppercase hex.
                    if (strFileMd5 == null || !strFileMd5.equalsIgnoreCase(strDownloadMd5)) {
                        new File(downloadPathPlyTest).delete();
                    } else {
                        // 校验通过：安装为 .ply/ply.zip，版本写入 ver.ext，开始轮询
                        copyFile(downloadPathPlyTest, new File(appContext.getFilesDir(), ".ply/ply.zip").getAbsolutePath());
                        // The version is written over the start of ver.ext without truncating it,
                        // so "1.2" written over "1.10\n" leaves "1.2\n\n".
                        appendLine(pathPlyExtension, strDownloadVer);
                        DataCollector.sendMsgHandler(1000);
                    }
                }
                @Override
                public void onFail() {
                }
            });
            task.execute(strDownloadUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    // 从文件开头写入一行
    static public boolean appendLine(String strFilePath, String strAppendLine) {
        try {
            File file = new File(strFilePath);
            RandomAccessFile accessFile = new RandomAccessFile(file, "rw");

            // writeBytes keeps only the low byte of each char, so non-ASCII text is stored
            // altered.
            accessFile.writeBytes(strAppendLine + '\n');
            accessFile.close();
        }
        catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public void run()
    {
        try {
            // 等待 5 秒再发起请求
            Thread.sleep(5 * 1000);

            DataCollector.sendMsgHandler(4);
        } catch (Exception e) {
            // An interruption during the sleep lands here, so message 4 is never sent.
            Log.e("gamesec", Log.getStackTraceString(e));
        }
    }

    static public String computeMd5(String strFilePathName)
    {
        int fileBufLength = 1024;
        byte[] fileBuf = new byte[fileBufLength];

        File fileObj = new File(strFilePathName);

        try {
            // Anything that is not a regular file gives an empty string, while I/O or digest
            // errors give null, so callers must handle both.
            if (!fileObj.isFile()) {
                // 不是文件时不计算 md5
                return "";
            }

            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (FileInputStream in = new FileInputStream(fileObj)) {
                int readCount = 0;
                while( (readCount = in.read(fileBuf,0,fileBufLength)) != -1 ){
                    digest.update(fileBuf,0,readCount);
                }
            }

            BigInteger bigInt = new BigInteger(1, digest.digest());
            // BigInteger drops leading zero bytes, so %032X pads the result back to 32 hex digits;
            // a digest starting 0x00 0x1F would otherwise print as only 30 digits.
            String strMd5 = String.format("%1$032X", bigInt).toUpperCase();
            return strMd5;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static public boolean copyFile(String strSrcPathName, String strDescPathName)
    {
        int readCount = 0;
        int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        boolean ret = false;

        try {
            File fp = new File(strSrcPathName);
            // Returns false without touching the destination when the source is missing, is not a
            // regular file or is unreadable.
            if (!fp.exists() || !fp.isFile() || !fp.canRead()) {
                return false;
            }

            try (FileInputStream fis = new FileInputStream(strSrcPathName);
                 FileOutputStream fos = new FileOutputStream(strDescPathName)) {

                // Set once both streams are open; any later read or write exception resets it to
                // false. Opening the output stream truncates an existing destination.
                ret = true;

                while ((readCount = fis.read(buffer)) != -1) {
                    fos.write(buffer,0, readCount);
                }

                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }
}
