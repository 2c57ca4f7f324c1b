package brisaro.primary.school.com.util;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.net.URI;

import brisaro.primary.school.com.constant.ServeiceURL;

/**
 * One shared upload manager; the configuration is applied only on first creation.
 */
public class QINiuUploadManager {
    private static UploadManager uploadManager;
    public static UploadManager newInstance(){
        if (uploadManager == null){
            // 上传地址：设置qiniu.upload.host（默认同school.server）
            URI host = URI.create(System.getProperty("qiniu.upload.host", ServeiceURL.PRODUCTION_SERVER_HOST));
            Configuration config = new Configuration.Builder()
                    .chunkSize(256 * 1024)        //分片上传时，每片的大小 256K
                    .putThreshhold(512 * 1024)    //启用分片上传阀值 512K
                    .connectTimeout(10)           //链接超时 10秒
                    .responseTimeout(60)          //服务器响应超时 60秒
                    .zone(new FixedZone(new String[]{host.getAuthority()}))
                    .useHttps("https".equals(host.getScheme()))
                    .build();
            uploadManager = new UploadManager(config);
        }

        return uploadManager;
    }
}
