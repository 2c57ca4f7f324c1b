/*
 * Builds one shared Qiniu UploadManager on the first call and returns the same one afterwards;
 * creation is not synchronised.
 */
package brisaro.primary.school.com.util;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.net.URI;

public class QINiuUploadManager {
    private static UploadManager uploadManager;
    public static UploadManager newInstance(){
        if (uploadManager == null){
            // 上传地址：设置了qiniu.upload.host（如本机的替身服务器）时用它，否则用七牛默认的区域
            String upHost = System.getProperty("qiniu.upload.host");
            Configuration config = new Configuration.Builder()
                    .chunkSize(256 * 1024)        //分片上传时，每片的大小 256K
                    .putThreshhold(512 * 1024)    //启用分片上传阀值 512K
                    .connectTimeout(10)           //链接超时 10秒
                    .responseTimeout(60)          //服务器响应超时 60秒
                    .zone(upHost == null ? null : new FixedZone(new String[]{URI.create(upHost).getAuthority()}))
                    .useHttps(upHost == null || upHost.startsWith("https"))
                    .build();
            uploadManager = new UploadManager(config);
        }

        return uploadManager;
    }
}
