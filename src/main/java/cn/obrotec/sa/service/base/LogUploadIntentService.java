/*
 * Compresses crash text files named in the start intent into zip archives, then uploads every
 * archive found in the zip directory. It runs as an IntentService, so each start request is
 * handled on its worker thread. onHandleIntent passes each named file to generateZipFile, which
 * deletes the source text once a non-empty zip exists, then calls uploadZipFileList. That method
 * gives each zip its own FileUploadAsyncTask, which posts it as a multipart "file" part. On HTTP
 * 200 the task reads the returned url, reports it through recordLogUrl and deletes the zip. Zips
 * whose upload fails stay on disk and are listed again by the next uploadZipFileList call.
 */
package cn.obrotec.sa.service.base;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dto.ErrorLogDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.ErrorLogRemoteService;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.crash.CrashHandler;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.ProgressOutHttpEntity;
import cn.obrotec.sa.util.http.core.AsyncTask;
import cn.obrotec.sa.util.http.progress.ProgressListener;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

/**
 * 日志上传IntentService
 */

public class LogUploadIntentService extends IntentService {

    private ArrayList<String> uploadFileNameList = null;

    public LogUploadIntentService() {
        super("LogUploadIntentService");
    }

    public LogUploadIntentService(String name) {
        super(name);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        XLog.d("LogUploadIntentService setIntentRedelivery()");
        super.setIntentRedelivery(enabled);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XLog.d("LogUploadIntentService onCreate");
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
        XLog.d("LogUploadIntentService onStart");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // This holds the names of the latest start only; onHandleIntent reads the names from its
        // own intent.
        uploadFileNameList = intent.getStringArrayListExtra("uploadFileNames");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XLog.d("LogUploadIntentService onDestroy");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        XLog.d("LogUploadIntentService onHandleIntent");
        // The names are appended as they are to CrashHandler.getCrashTxtGlobalpath(), so each is a
        // file name inside the crash text directory.
        ArrayList<String> uploadFileNameList = intent.getStringArrayListExtra("uploadFileNames");
        //如果有需要生成的zip文件
        /**
         *  生成zip文件
         */
        if(uploadFileNameList != null && uploadFileNameList.size() >= 1){
            // Each file is zipped on its own. An exception for one name is swallowed, so the
            // remaining names are still processed.
            for(int i=0;i < uploadFileNameList.size(); i++){
                try {
                    File crashFile = new File(CrashHandler.getCrashTxtGlobalpath() + uploadFileNameList.get(i));
                    generateZipFile(crashFile);
                }catch (Exception e){

                }
            }
        }
        // This runs even when no names were passed, so zips left by earlier failed uploads are
        // sent again.
        uploadZipFileList();
    }

    /**
     * 上传已生成的zip文件
     */
    public void uploadZipFileList(){
        File dirZipCrashFiles = new File(CrashHandler.getZipCrashTxtGlobalpath());
        // An absent, non-directory or empty zip directory sends nothing. Otherwise every listed
        // entry is handed to uploadLogFile, whatever its name.
        if (dirZipCrashFiles.exists() && dirZipCrashFiles.isDirectory() && dirZipCrashFiles.listFiles().length > 0) {
            File[] logZipFiles = dirZipCrashFiles.listFiles();
            for(File file:logZipFiles){
                uploadLogFile(file);
            }
        }
    }

    /**
     * A task keeps its file and totalSize in its own fields, so each file gets a new task built
     * with the application context from App.getApp().
     */
    private void uploadLogFile(File f){
        FileUploadAsyncTask mFileUploadAsyncTask = new FileUploadAsyncTask(App.getApp());
        mFileUploadAsyncTask.execute(f);
    }

    /**
     * 上传成功后将日志紀錄
     * @param url 上传日志文件返回的url地址
     */
    public void recordLogUrl(String url){
        // Records the uploaded file's url as an error-log entry on the server. With a null url,
        // the message holds only the header line.
        ErrorLogDTO dto=new ErrorLogDTO();
        dto.setMethod("日志在 LogUploadIntentService.recordLogUrl 上传成功");
        StringBuilder sb=new StringBuilder("android LogUploadIntentService 系统日志").append("\n");
        if(url != null) {
            sb.append("url:").append(url).append(",").append("\n");
        }
        dto.setMessage(sb.toString());
        // The callback only logs success. A failure goes to the base callback and is not retried
        // here.
        ErrorLogRemoteService.getInstance().addErrorLogRecordRemote(dto, new AsyncCallBack<Response<String>>(){

            @Override
            public void onSuccess(Response<String> stringResponse) {
                super.onSuccess(stringResponse);
                XLog.d("LogUploadIntentService 错误日志上传成功");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
    /**
     * Only an existing regular file is zipped. Every exception, including one from the name
     * arithmetic, is caught and logged, so callers never see a failure.
     */
    public void generateZipFile(File file){
        try{
            if(file.exists()&&file.isFile()){
                Date now=new Date();
                int fileNameLen = file.getName().length();
                // The last four characters are dropped as the extension and the formatted time
                // plus ".zip" is appended. For example, "crash-1.txt" at 14:05:09 becomes "crash-1
                // 14-05-09.zip", assuming the pattern renders that way. A name shorter than four
                // characters makes substring throw, and the outer catch logs it.
                String zipName = file.getName().substring(0,fileNameLen-4) + DateUtil.format(now, " HH-mm-ss") + ".zip";
                File zipFile=new File(CrashHandler.getZipCrashTxtGlobalpath() + zipName);
                // FileOutputStream below opens this path in overwrite mode, so an existing zip
                // with the same name is replaced.
                if(!zipFile.exists()){
                    zipFile.createNewFile();
                }
                ZipOutputStream zipOut=null;
                InputStream input=null;
                try{
                    input = new FileInputStream(file);
                    zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
                    // The archive holds one entry named after the source file, and the zip comment
                    // carries the time the archive was written.
                    zipOut.putNextEntry(new ZipEntry(file.getName()));
                    zipOut.setComment("android zip log " + DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    int temp = 0;
                    // Copies one byte per read() call until read() returns -1 at end of stream.
                    while((temp = input.read()) != -1){
                        zipOut.write(temp);
                    }
                }catch(FileNotFoundException e){
                    XLog.d("generateZipFile FileNotFoundException=" + Log.getStackTraceString(e));
                }catch(IOException e){
                    XLog.d("generateZipFile IOException=" + Log.getStackTraceString(e));
                }finally {
                    try{
                        if (null != zipOut) {
                            zipOut.close();
                        }
                        if (null != input){
                            input.close();
                        }
                        // This check runs after both streams are closed, so the zip's length is
                        // final. A non-empty zip deletes the source text. A zero-length zip, as
                        // left when the source could not be opened, is removed and the source is
                        // kept for a later run.
                        if(zipFile.exists() && zipFile.length() > 0){
                            file.delete();
                        }else if(zipFile.exists() && zipFile.length() == 0){
                            zipFile.delete();
                        }
                    } catch (IOException e) {
                        XLog.d("generateZipFile finally IOException=" + Log.getStackTraceString(e));
                    }
                }
            }
        }catch(Exception e){
            XLog.d("generateZipFile exception =" + Log.getStackTraceString(e));
        }
    }

    @NBSInstrumented
    public class FileUploadAsyncTask extends AsyncTask<File, Integer, String> {
        private Context context;
        private String URL = "http://upload.example/mobile/uploadFile";
        /**
         * Content length of the built multipart entity, used as the denominator for progress
         * percentages.
         */
        private long totalSize;
        private File file;
        private String cardUrl;
        public FileUploadAsyncTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
        }

        /**
         * Only params[0] is uploaded. The returned string is the success or failure message from
         * uploadFile.
         */
        protected String doInBackground(File... params) {
            MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
            entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            entitys.setCharset(Charset.forName("UTF-8"));

            file = params[0];
            entitys.addPart("file", new FileBody(file));
            HttpEntity httpEntity = entitys.build();
            totalSize = httpEntity.getContentLength();
            ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(httpEntity, new ProgressListener() {
                @Override
                public void transferred(long transferedBytes) {
                    // Converts bytes sent into a whole percent, computed in long before the int
                    // cast. For example, 512 of 2048 bytes gives 25.
                    publishProgress((int) (transferedBytes * 100 / totalSize)); // 调用onProgressUpdate
                }
            });
            return uploadFile(URL, progressHttpEntity);
        }

        /**
         * The progress and result callbacks are empty, so the outcome is only visible in the log
         * lines written by uploadFile.
         */
        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
        }

        /**
         * Posts over HTTP/1.1 with a 5000 ms connect timeout to the address produced by
         * AscHttp.toServer. Only status 200 returns the success message. Any other status or any
         * exception falls through to the failure message, and the connection manager is shut down
         * in finally on every path.
         */
        public String uploadFile(String url, ProgressOutHttpEntity entity) {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            HttpPost httpPost = new HttpPost(AscHttp.toServer(url));
            httpPost.setEntity(entity);
            try {
                String responseData = "";
                HttpResponse httpResponse;
                // httpClient is declared as HttpClient and is non-null, so this test is false and
                // the request always goes through NBSInstrumentation.execute.
                if(!(httpClient instanceof HttpClient)) {
                    httpResponse = httpClient.execute(httpPost);
                }else{
                    httpResponse = NBSInstrumentation.execute(httpClient,httpPost);
                }

                int status = httpResponse.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    XLog.e("LogUploadIntentService 日志上传成功！");
                    // The body is read line by line and joined without line breaks, using the
                    // platform default charset.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        responseData += line;
                    }
                    JsonObject jo;
                    // A body that is not a JSON object makes the parse or cast throw. The generic
                    // catch then returns the failure message and the zip is kept.
                    jo = (JsonObject) (new JsonParser()).parse(responseData);
                    if(jo.get("url") != null) {
                        cardUrl = jo.get("url").getAsString();
                    }
                    // cardUrl stays null when the response has no url field. The zip is deleted
                    // only after the url has been reported.
                    recordLogUrl(cardUrl);
                    String fileNameTmp = file.getName();
                    boolean zipDelOk = file.delete();
                    XLog.d("LogUploadIntentService 日志上传成功！ url =" + cardUrl + "\n fileNameTmp =" + fileNameTmp + ", 删除 zipDelOk=" + zipDelOk);
                    return "日志文件上传成功！";
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();

            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpClient != null) {
                    if (httpClient.getConnectionManager() != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
            XLog.e("LogUploadIntentService 上传失败！");
            return "LogUploadIntentService 文件上传失败,请重试";
        }
    }


}
