/*
 * Uploads local files (avatars, voice recordings, feedback images and history images) to Qiniu
 * storage and reports each result to the caller's AsyncCallBack. Every single upload first asks
 * the app server, through AscHttp.meLong, for an upload token for a chosen object key, then hands
 * the file and token to an UploadManager built by uploadManager. The batch methods read unsynced
 * VoiceRecord or HistoryImage rows and upload them one at a time by recursion: each completion
 * removes the head of the shared list, marks the record synced on success, and recurses with
 * updated counts until the list is empty, when the final Response carries {success, fail}. Failed
 * voice uploads are also sent to ErrorLogRemoteService unless the file name's timestamp is more
 * than seven days old. getInstance lazily creates one shared instance.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.ErrorLogQinuRemoteDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.FileUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 七牛远程服务
 */
public class QiniuRemoteService {
    /**
     * Endpoint templates: ':fileName', and ':feedbackId' in the feedback URL, are filled in with
     * String.replace before each request, and each endpoint's JSON reply is read for a string
     * field 'uploadToken'.
     */
    public static final String GET_VOICE_TOKEN = "https://crm.example/mobile/qiniu/upload/:fileName";
    public static final String GET_FEEDBACK_BACK = "https://crm.example/mobile/message/qiniu/imageupload/:fileName/:feedbackId";
    public static final String GET_IMAGE_UPLOAD_TOKEN = "https://crm.example/mobile/qiniu/imageupload/:fileName";
    public static final String GET_HISTORY_IMAGE_UPLOAD_TOKEN = "https://crm.example/mobile/history/qiniu/imageupload/:fileName";
    private static QiniuRemoteService instance;

    public static QiniuRemoteService getInstance() {
        if (instance == null) {
            instance = new QiniuRemoteService();
        }
        return instance;
    }

    /**
     * An upload manager that keeps resumable-upload state in fr and sends to the upload hosts through
     * AscHttp.toServer, like the app's other URLs.
     */
    private static UploadManager uploadManager(FileRecorder fr) {
        // The recorder stores resumable-upload progress under the directory it was built with;
        // every upload method here passes the uploaded file's own parent directory.
        Configuration.Builder config = new Configuration.Builder().recorder(fr);
        // The default zone's upload host is compared with what AscHttp.toServer maps it to; only
        // when the mapping changes it are the main and backup hosts replaced, otherwise the SDK
        // defaults stay.
        String up = Zone.zone0.up.address.toString();
        if (!up.equals(AscHttp.toServer(up))) {
            // The SDK's last step of a resumable upload (mkfile) drops the port, so a file store put
            // elsewhere takes every file as one form upload.
            config.zone(new Zone(new ServiceAddress(AscHttp.toServer(up)),
                    new ServiceAddress(AscHttp.toServer(Zone.zone0.upBackup.address.toString()))))
                    .putThreshhold(Integer.MAX_VALUE);
        }
        return new UploadManager(config.build());
    }

    /**
     * 头像上传
     */
    public void uploadAvatar(final File file, final AsyncCallBack<Response<String>> callback) {
        // The object key is the login user's id, an underscore and the current milliseconds, e.g.
        // id 7 at 1000 ms gives '7_1000'; it is built before the file check, so a logged-in user
        // is needed even when the file turns out to be missing.
        final String fileName = App.getLoginUser().getId() + "_" + System.currentTimeMillis();
        // A missing file fails at once with code 4002, before any request and without onStart
        // being called.
        if (file.exists() == false) {
            callback.onFailure(null, 4002, "图片文件异常");
            return;
        }
        // Step one is a POST to the token endpoint with the key in the path; the actual upload
        // starts only from this request's onSuccess.
        AscHttp.meLong().post(GET_IMAGE_UPLOAD_TOKEN.replace(":fileName", fileName), new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                // When callback is null nothing is uploaded at all, because the token reply is
                // used only inside this branch.
                if (callback != null) {
                    try {
                        // The reply must be a JSON object holding a string 'uploadToken'; a parse,
                        // cast or missing-field error lands in the catch below and is reported as
                        // code 400.
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);

                        String dirPath = file.getParent();
                        final FileRecorder fr = new FileRecorder(dirPath);
                        UploadManager uploadManager = uploadManager(fr);
                        // The key passed here is the same one sent in the token URL; the null last
                        // argument leaves the SDK's default upload options, and the outcome
                        // arrives in complete().
                        uploadManager.put(file, fileName, jo.get("uploadToken").getAsString(), new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject jo) {
                                // Success yields an empty Response; any ResponseInfo that is not
                                // OK becomes code 404 with a fixed message.
                                if (info.isOK()) {
                                    callback.onSuccess(new Response<String>());
                                } else {
                                    callback.onFailure(null, 404, "上传失败");
                                    XLog.d("HAILNAG 图片上传失败");
                                }
                            }
                        }, null);
                    } catch (Exception e) {
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        // The failed request's message is parsed as an ErrorDTO and its message
                        // forwarded under code 404; if it is not such JSON or parses to nothing,
                        // the catch sends a generic network message instead.
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }
    /**
     * 语音上传
     */
    public void uploadVoice(final VoiceRecord voiceRecord, final AsyncCallBack<Response<String>> callback) {
        // A null record or name fails with 4001 and a file missing under Constants.BASE_PATH fails
        // with 4002; both checks happen before any request.
        if(voiceRecord == null || voiceRecord.getName() == null) {
            callback.onFailure(null, 4001, "无录音文件");
            return;
        }
        String voicePath = Constants.BASE_PATH + voiceRecord.getName();
        final File file = new File(voicePath);
        if (file.exists() == false) {
            callback.onFailure(null, 4002, "录音文件已删除");
            return;
        }

        // Query parameters: duration only when it is known, and callType '2' only when
        // getSaleleadFlag() equals the literal 'saleleadFlag'.
        final Params params = new Params();
        if (voiceRecord.getDuration() != null) {
            params.put("duration",""+voiceRecord.getDuration());
        }
        if(StringUtil.isNotEmpty(voiceRecord.getSaleleadFlag()) && voiceRecord.getSaleleadFlag().equals("saleleadFlag")){
            params.put("callType","2");
        }
        // Unlike the image uploads this is a GET, and the key is the recording's own file name
        // rather than a generated one, so uploading the same record again uses the same key.
        AscHttp.meLong().get(GET_VOICE_TOKEN.replace(":fileName", file.getName()),params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                XLog.d(GET_VOICE_TOKEN+params+"->"+res);
                if (callback != null) {
                    try {
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);

                        String dirPath = file.getParent();
                        final FileRecorder fr = new FileRecorder(dirPath);
                        UploadManager uploadManager = uploadManager(fr);
                        uploadManager.put(file, file.getName(), jo.get("uploadToken").getAsString(), new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject jo) {
                                if(info.isOK()){
                                    XLog.d("s=文件上传成功了，fileName=" + file.getName() + ",time=" + DateUtil.dateToString(new Date()));
                                    // The callback runs before file.delete(), so whatever it does
                                    // (in the batch path, saving the record and starting the next
                                    // upload) happens while this file still exists; afterwards the
                                    // file-exists check above would reject the record.
                                    callback.onSuccess(new Response<String>());
                                    file.delete();
                                }else {
                                    XLog.d("=文件上传失败了，fileName=" + file.getName() + ",time=" + DateUtil.dateToString(new Date()));
                                    try {
                                        // The upload time is read from the name between the last
                                        // '_' and the last '.', e.g. 'r_5000.amr' gives 5000; if
                                        // the name lacks that shape the exception is swallowed and
                                        // the error log below is still sent.
                                        int p1 = file.getName().lastIndexOf("_");
                                        int p2 = file.getName().lastIndexOf(".");
                                        Long fileTime = Long.parseLong((file.getName().substring(p1 + 1, p2)));
                                        // 604800000 ms = 7 * 24 * 60 * 60 * 1000, which is seven
                                        // days. A failed upload older than that reports the
                                        // failure to the callback without sending an error log.
                                        if (System.currentTimeMillis() - fileTime > 604800000L) {
                                            XLog.d("错误日志超过7天了，不在上传");
                                            callback.onFailure(null, 404, "上传失败");
                                            return;
                                        } else {
                                            XLog.d("错误日志未超7天，继续上传");
                                        }
                                    } catch (Exception e) {
                                    }
                                    // The log carries the SDK's ResponseInfo and the absolute
                                    // path, plus the permission string when App.getApp() is set
                                    // and App.getPermisson() is not empty.
                                    ErrorLogQinuRemoteDTO errorLogQinuRemoteDTO = new ErrorLogQinuRemoteDTO();
                                    errorLogQinuRemoteDTO.setInfo(info);
                                    errorLogQinuRemoteDTO.setFilename(file.getAbsolutePath());
                                    errorLogQinuRemoteDTO.setMessage("调用七牛上传失败  info.isOK=false");
                                    errorLogQinuRemoteDTO.setMethod("uploadManager.put");
                                    if (App.getApp() != null && StringUtil.isNotEmpty(App.getPermisson())) {
                                        errorLogQinuRemoteDTO.setPermission(App.getPermisson());
                                    }
                                    // The log is sent without waiting: its own result is ignored,
                                    // and the caller's failure is reported right after the request
                                    // is started, not after it finishes.
                                    ErrorLogRemoteService.getInstance().addErrorLogQinuRemote(errorLogQinuRemoteDTO, new AsyncCallBack<Response<String>>() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            super.onSuccess(response);
                                        }

                                        @Override
                                        public void onFailure(Throwable t, int errorNo, String message) {
                                            super.onFailure(t, errorNo, message);
                                        }
                                    });
                                    XLog.d("上传错误！");
                                    callback.onFailure(null, 404, "上传失败");
                                }
                            }
                        }, null);
                    } catch (Exception e) {
                        // Covers reading the token reply and starting put; it reports code 400 to
                        // the caller.
                        XLog.d("w=文件上传异常功了，fileName=" + file.getName() + ",time=" + DateUtil.dateToString(new Date()));
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The failure is logged with the file name even when callback is null; only the
                // forwarding below depends on it.
                XLog.d("w=文件上传失败了，fileName=" + file.getName() + ",time=" + DateUtil.dateToString(new Date()));
                if (callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * 意见反馈图片上传
     */
    public void uploadFeedback(String filePath, final String feedbackId, final AsyncCallBack<Response<String>> callback) {
        // Takes a path rather than a File; a missing file fails with 4002 before the key is
        // generated or any request is made.
        final File file = new File(filePath);
        if (file.exists() == false) {
            callback.onFailure(null, 4002, "图片不存在");
            return;
        }
        final String fileName = App.getLoginUser().getId() + "_" + System.currentTimeMillis();
        // Both placeholders are filled: the generated key and feedbackId exactly as passed in.
        AscHttp.meLong().post(GET_FEEDBACK_BACK.replace(":fileName", fileName).replace(":feedbackId", feedbackId), new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                XLog.d(GET_FEEDBACK_BACK + "->" + res);
                if (callback != null) {
                    try {
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);

                        String dirPath = file.getParent();
                        final FileRecorder fr = new FileRecorder(dirPath);
                        UploadManager uploadManager = uploadManager(fr);
                        uploadManager.put(file, fileName, jo.get("uploadToken").getAsString(), new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject jo) {
                                // The caller is notified of success or failure depending on info.isOK().
                                if (info.isOK()) {
                                    callback.onSuccess(new Response<String>());
                                } else {
                                    callback.onFailure(null, 404, "上传失败");
                                }
                            }
                        }, null);
                    } catch (Exception e) {
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * 上传未上传的录音
     */
    public void uploadUnSync(final AsyncCallBack<Response<Integer[]>> callBack) {
        //查询未上传的录音
        List<VoiceRecord> unSyncList = VoiceRecordService.getInstance().listUnSync();
        // Set from HistoryService for the login user's id, later matched against each record's
        // name to decide which recordings are not uploaded; it stays null when there is no user or
        // the id is blank, which turns that check off.
        Set<String> historyIdVoiceNameSet=null;
        if(App.getLoginUser() != null && StringUtil.isNotEmpty(App.getLoginUser().getId())){
            historyIdVoiceNameSet = HistoryService.getInstance().getHasNotRemoteIdVoiceIdSetByUserId(App.getLoginUser().getId());
        }

        if (unSyncList != null && unSyncList.size() > 0) {
            XLog.d("HAILANG QiniuRemoteService uploadUnSync unSyncList.size=" + unSyncList.size());
        } else {
            if(unSyncList == null){
                XLog.d("HAILANG QiniuRemoteService uploadUnSync unSyncList== null");
            }else {
                XLog.d("HAILANG QiniuRemoteService uploadUnSync unSyncList.size=0~");
            }
        }
        // Filters the list in place: a record is dropped when its name is blank or when its
        // timestamp falls within the last 10 minutes; i-- after each remove keeps the index on the
        // element that shifted into that slot.
        for (int i = 0; i < unSyncList.size(); i++) {
            VoiceRecord vr = unSyncList.get(i);
            String name = vr.getName();
            try {
                if (name != null && !"".equals(name)) {
                    // Here the timestamp sits between the first '_' and the first '.', e.g.
                    // 'r_5000.amr' gives 5000; a name that does not parse throws, is only logged,
                    // and the record stays in the list to be uploaded.
                    Long time = Long.valueOf(name.substring(name.indexOf("_") + 1, name.indexOf(".")));
                    XLog.d("HAILANG QiniuRemoteService uploadUnSync~~~~~ filename" + name + ", before time=" + DateUtil.dateToString(new Date(time)));
                    // lToday is now minus 10 minutes; e.g. at now = 1,000,000 ms it is 400,000, so
                    // a file stamped 500,000 is left for a later sync while one stamped 300,000 is
                    // uploaded.
                    Calendar rightNow = Calendar.getInstance();
                    rightNow.setTime(new Date());
                    rightNow.add(Calendar.MINUTE, -10);//10分钟之前
                    long lToday = rightNow.getTime().getTime();
                    XLog.d("HAILANG QiniuRemoteService uploadUnSync~~~~~ filename" + name + ",after time=" + DateUtil.dateToString(new Date(lToday)));
                    if (time >= lToday) {//比当前时间减去10分钟时间还大,不在此时上传。
                        XLog.d("HAILANG QiniuRemoteService uploadUnSync~~~time >= lToday~~QiniuRemoteService time=" + time + ",lToday=" + lToday);
                        unSyncList.remove(i);
                        i--;
                    } else {
                        XLog.d("HAILANG QiniuRemoteService uploadUnSync***time < lToday**QiniuRemoteService time=" + time + ",lToday=" + lToday);
                    }
                } else {
                    unSyncList.remove(i);
                    i--;
                    XLog.d("HAILANG QiniuRemoteService uploadUnSync name=null aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.d("录音同步异常");
            }
        }
        // With nothing left the callback gets {0, 0} straight away; otherwise the recursive
        // overload runs on the filtered list starting from zero counts.
        if (unSyncList == null || unSyncList.size() == 0) {
            Response<Integer[]> response = new Response<>();
            response.setState(200);
            response.setMessage("无需要同步的数据");
            response.setData(new Integer[]{0, 0});
            callBack.onSuccess(response);
        } else {
            uploadUnSync(unSyncList,historyIdVoiceNameSet, callBack, 0, 0);
        }
    }

    /**
     * 上传未上传的录音
     *
     * @param voiceRecordList    未上传的录音列表
     * @param callBack           回调
     * @param successQuantity    成功数量
     * @param failQuantity       失败数量
     */
    private void uploadUnSync(final List<VoiceRecord> voiceRecordList, final Set<String> historyIdVoiceNameSet,final AsyncCallBack<Response<Integer[]>> callBack, int successQuantity, int failQuantity) {
        // End of recursion: once the list is consumed the batch callback receives the totals, and
        // this is the only place in this overload where it fires.
        if (voiceRecordList == null || voiceRecordList.size() == 0) {
            Response<Integer[]> response = new Response<>();
            response.setState(200);
            response.setMessage("同步结束");
            response.setData(new Integer[]{successQuantity, failQuantity});
            callBack.onSuccess(response);
            return;
        }
        // The head is always the current record; every branch removes index 0 before recursing, so
        // the shared list shrinks by one per step and each call sees the next record.
        final VoiceRecord voiceRecord = voiceRecordList.get(0);
        // A record whose name is in the set and whose getSaleleadFlag() is empty is not uploaded
        // and counts as a failure; with a null set this branch never applies.
        if(historyIdVoiceNameSet != null &&historyIdVoiceNameSet.contains(voiceRecord.getName())&& StringUtil.isEmpty(voiceRecord.getSaleleadFlag())){
            voiceRecordList.remove(0);
            uploadUnSync(voiceRecordList, historyIdVoiceNameSet, callBack, successQuantity, failQuantity + 1);
            // The next step starts before this error log is sent, and the log's outcome never
            // changes the counts.
            updateErrorLogDTO(voiceRecord,"录音文件对应的商谈记录没有remoteId","uploadUnSync A");
            return;
        }
        try {
            // A missing local file counts as a failure without contacting the server.
            if (!FileUtil.isExists(Constants.BASE_PATH + voiceRecord.getName())) {
                voiceRecordList.remove(0);
                uploadUnSync(voiceRecordList, historyIdVoiceNameSet, callBack, successQuantity, failQuantity + 1);
                updateErrorLogDTO(voiceRecord,"本地已没有此录音文件","uploadUnSync B");
                return;
            }
            // On success the record is marked synced and saved before moving on; on failure its
            // isSync flag is left unchanged and only the failure count grows.
            uploadVoice(voiceRecord, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    voiceRecord.setIsSync(true);
                    VoiceRecordService.getInstance().save(voiceRecord);
                    voiceRecordList.remove(0);
                    uploadUnSync(voiceRecordList, historyIdVoiceNameSet, callBack, successQuantity + 1, failQuantity);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    voiceRecordList.remove(0);
                    uploadUnSync(voiceRecordList,historyIdVoiceNameSet, callBack, successQuantity, failQuantity + 1);
                    // The log message adds errorNo and, when present, strMsg, giving text such as
                    // '文件上传失败,errorNo=404,strMsg=上传失败'.
                    StringBuilder sb = new StringBuilder("文件上传失败,errorNo=").append(errorNo);
                    if(StringUtil.isNotEmpty(strMsg)){
                         sb.append(",strMsg=").append(strMsg);
                    }
                    updateErrorLogDTO(voiceRecord,sb.toString(),"uploadUnSync C");
                }
            });
        } catch (Exception e) {
            // Any exception thrown here, such as while checking the file or starting uploadVoice,
            // also counts as a failure, and the batch moves on to the next record.
            voiceRecordList.remove(0);
            uploadUnSync(voiceRecordList,historyIdVoiceNameSet, callBack, successQuantity, failQuantity + 1);
            updateErrorLogDTO(voiceRecord,"文件名上传异常"+e.toString(),"uploadUnSyn D");
        }
     }

    /**
     * 商谈照片上传
     */
    public void uploadHistoryImage(final HistoryImage historyImage, final AsyncCallBack<Response<String>> callback) {
        // The local file comes from getUri() and the object key from getName(); the same key is
        // used for the token request and for put.
        final File file = new File(historyImage.getUri());
        final String fileName = historyImage.getName();
        if (file.exists() == false) {
            XLog.d("HAILANG uploadHistoryImage file exist fileName= "+fileName);
            callback.onFailure(null, 4002, "图片不存在");
            return;
        }
        XLog.d("HAILANG 上传商谈照片,"+"HAILANG uploadHistoryImage file exist fileName= "+fileName);
        XLog.d("HAILANG 上传商谈照片,"+"filename由userId+时间戳构成。"+fileName);
        AscHttp.meLong().post(GET_HISTORY_IMAGE_UPLOAD_TOKEN.replace(":fileName", fileName), new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                if (callback != null) {
                    try {
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);

                        String dirPath = file.getParent();
                        final FileRecorder fr = new FileRecorder(dirPath);
                        UploadManager uploadManager = uploadManager(fr);
                        uploadManager.put(file, fileName, jo.get("uploadToken").getAsString(), new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject jo) {
                                if (info.isOK()) {
                                    // jo is the SDK's JSON reply from the upload, logged only on
                                    // success.
                                    XLog.d("HAILANG uploadHistoryImage onSuccess jo" + jo.toString());
                                    callback.onSuccess(new Response<String>());
                                } else {
                                    callback.onFailure(null, 404, "上传失败");
                                }
                            }
                        }, null);
                    } catch (Exception e) {
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * 启动录音同步
     */
    public void sync(){
        // Runs the voice batch with a callback that only logs the final counts, data[0] as
        // successes and data[1] as failures; the batch reports only through onSuccess, so nothing
        // else is handled.
        uploadUnSync(new AsyncCallBack<Response<Integer[]>>() {
            @Override
            public void onSuccess(Response<Integer[]> response) {
                super.onSuccess(response);
                XLog.d("【QiniuRemoteService.sync】录音数据同步，成功："+response.getData()[0]+"条，失败："+response.getData()[1]+"条");
            }
        });
    }

    /**
     * Same as sync but for the history-image batch: it starts the upload of unsynced images and
     * only logs the two counts.
     */
    public void syncHI(){
        uploadHistoryImageSync(new AsyncCallBack<Response<Integer[]>>() {
            @Override
            public void onSuccess(Response<Integer[]> response) {
                super.onSuccess(response);
                XLog.d("【QiniuRemoteService.uploadHistoryImageSync】照片数据同步，成功："+response.getData()[0]+"条，失败："+response.getData()[1]+"条");
            }
        });
    }

    /**
     * 上传未上传的照片
     */
    public void uploadHistoryImageSync(final AsyncCallBack<Response<Integer[]>> callBack) {
        //查询未上传的照片
        List<HistoryImage> unSyncList = HistoryImageService.getInstance().listUnSync();
        XLog.d("HAILANG unSyncListunSyncListunSyncListunSyncListunSyncListunSyncListunSyncListunSyncLis.size=" + unSyncList.size());
        // An empty list returns {0, 0} at once; unlike the voice batch there is no name or age
        // filter, and every unsynced image in the list is tried.
        if (unSyncList == null || unSyncList.size() == 0) {
            Response<Integer[]> response = new Response<>();
            response.setState(200);
            response.setMessage("无需要同步的数据");
            response.setData(new Integer[]{0, 0});
            callBack.onSuccess(response);
            return;
        }

        uploadHistoryImageSync(unSyncList, callBack, 0, 0);
    }

    /**
     * 上传未上传的照片
     *
     * @param historyImageList 未上传的照片列表
     * @param callBack          回调
     * @param successQuantity   成功数量
     * @param failQuantity      失败数量
     */
    private void uploadHistoryImageSync(final List<HistoryImage> historyImageList, final AsyncCallBack<Response<Integer[]>> callBack, int successQuantity, int failQuantity) {
        if (historyImageList == null || historyImageList.size() == 0) {
            Response<Integer[]> response = new Response<>();
            response.setState(200);
            response.setMessage("同步结束");
            response.setData(new Integer[]{successQuantity, failQuantity});
            callBack.onSuccess(response);
            return;
        }
        // Same head-of-list recursion as the voice batch: success marks the image synced and saves
        // it, failure just drops it from this run, and each step removes index 0 before recursing.
        final HistoryImage historyImage = historyImageList.get(0);
        uploadHistoryImage(historyImage, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                historyImage.setIsSync(true);
                XLog.d("HAILANG 图片已经上传 name="+historyImage.getName());
                HistoryImageService.getInstance().save(historyImage);
                historyImageList.remove(0);
                uploadHistoryImageSync(historyImageList, callBack, successQuantity + 1, failQuantity);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                historyImageList.remove(0);
                uploadHistoryImageSync(historyImageList, callBack, successQuantity, failQuantity + 1);
            }
        });
    }

    /**
     * Sends one voice error log unless the record's name carries a timestamp more than seven days
     * old; a null record or blank name skips the age check and sends the log without a filename.
     */
    private  void  updateErrorLogDTO(final VoiceRecord voiceRecord,String message,String method){
        if (voiceRecord != null && StringUtil.isNotEmpty(voiceRecord.getName())) {
            if(isUpQiniuErrorLog(voiceRecord.getName())){
                XLog.d("错误日志超过7天了，不在上传");
                return;
            }else{
                XLog.d("错误日志未超7天，继续上传");
            }
        }
        ErrorLogQinuRemoteDTO errorLogQinuRemoteDTO = new ErrorLogQinuRemoteDTO();
        if(voiceRecord != null && StringUtil.isNotEmpty(voiceRecord.getName())){
            errorLogQinuRemoteDTO.setFilename(voiceRecord.getName());//录音文件的name属性
        }
        errorLogQinuRemoteDTO.setMessage(message);
        errorLogQinuRemoteDTO.setMethod(method);
        if(errorLogQinuRemoteDTO != null) {
            ErrorLogRemoteService.getInstance().addErrorLogQinuRemote(errorLogQinuRemoteDTO, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String message) {
                    super.onFailure(t, errorNo, message);
                }
            });
        }
    }

    /**
     * 文件名中的时间戳是否已超过7天
     */
    public boolean isUpQiniuErrorLog(String fileName){
        // Returns true only when the name parses and its timestamp is more than 604800000 ms in
        // the past; e.g. 'r_5000.amr' at now = 604,806,000 gives 604,801,000, which is over the
        // limit, so true. Any parse failure, such as a name without '.', leaves the result false,
        // so such names are still logged.
        boolean isOut7D=false;
        try {
            int p1 = fileName.lastIndexOf("_");
            int p2 = fileName.lastIndexOf(".");
            Long fileTime = Long.parseLong((fileName.substring(p1 + 1, p2)));
            if (new Date().getTime() -fileTime > 604800000L) {
                isOut7D=true;
            } else {
                isOut7D=false;
            }
        } catch (Exception e) {
        }
        return isOut7D;
    }
}
