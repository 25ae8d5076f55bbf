/*
 * Client for the comment endpoints of the lead feature. It covers a paged comment list, posting a
 * comment, deleting one, a paged list of histories with comments, and a single history with its
 * comments looked up by message id. Every method sends its request through AscHttp.me() and turns
 * the String callback into the caller's typed AsyncCallBack. Read methods parse the body with
 * Constants.GSON_SDF into a DTO wrapped in a state-200 Response, while the comment and delete
 * posts report success without reading the body. Parse errors come back as 400, and transport
 * errors as 404 with the server's ErrorDTO message when it is readable.
 */
package cn.obrotec.sa.remote.service.lead;

import android.util.Log;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.lead.CommentPage;
import cn.obrotec.sa.dto.lead.DashBoardCommentInfoDTO;
import cn.obrotec.sa.dto.lead.DashBoardCommentPage;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.ui.bean.Reply;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;

public class CommentRemoteService {

    /**
     * <pre>
     *  评论列表
     * </pre>
     */
    public final static String LIST = "https://crmadmin.dealer.example/mobilev1/comments";

    /**
     * <pre>
     *  评论
     * </pre>
     */
    public final static String COMMENT = "https://crmadmin.dealer.example/mobile/customerhistory/comment";

    /**
     * <pre>
     *  删除评论
     * </pre>
     */
    public final static String DELETE = "https://crmadmin.dealer.example/mobile/151118/comment/delete";

    /**
     * <pre>
     *  全部评论
     * </pre>
     */
    public final static String ALL_COMMONET_LIST = "https://crmadmin.dealer.example/back/data/mobile/historiesWithComments";

    /**
     * Endpoint used by getHistoryAndCommentsByMsgId; the message id is sent as the msgId query
     * parameter.
     */
    public final static String HISTORIES_WITH_COMMENTS = "https://crmadmin.dealer.example/back/data/mobile/getHistoryAndCommentsByMsgId";

    /**
     * Created by getInstance on its first call and then shared by every caller.
     */
    private static CommentRemoteService instance;

    public static CommentRemoteService getInstance() {
        if (null == instance)
            instance = new CommentRemoteService();
        return instance;
    }

    /**
     * 评论列表数据请求
     *
     * @param startIndex 开始序号
     * @param size       每页大小
     */
    public void list(final int startIndex, final int size, final AsyncCallBack<Response<CommentPage>> callBack) {
        // Among this class's requests only list attaches the auth token. Start and limit are sent
        // as decimal strings: startIndex 20 with size 10 gives start=20 and limit=10, the third
        // page of ten.
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("start", "" + startIndex);
        params.put("limit", "" + size);
        AscHttp.me().get(LIST, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The raw body is logged before parsing, so the server reply can be seen even when
                // parsing fails below.
                XLog.d("CommentRemoteService.list:" + response);
                try {
                    if (null != callBack) {
                        // CommentPage is not generic, so a plain class literal is enough for Gson
                        // here, whereas the generic ranking Page needs a TypeToken.
                        CommentPage data = Constants.GSON_SDF.fromJson(response, CommentPage.class);
                        Response<CommentPage> res = new Response<>();
                        res.setData(data);
                        res.setState(200);
                        callBack.onSuccess(res);
                    }
                } catch (Exception e) {
                    // A body that does not parse into a CommentPage is reported as 400 with the
                    // generic network message.
                    callBack.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (null != callBack) {
                        // The server's error text is read as an ErrorDTO; the code passed on is
                        // always 404, whatever errorNo was received.
                        ErrorDTO e = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callBack.onFailure(null, 404, e.getMessage());
                    }
                } catch (Exception e) {
                    // Runs when strMsg is not ErrorDTO JSON or parses to null; the stack trace is
                    // logged and the fixed network message replaces the server's.
                    XLog.d("222 commentRemoteService~:" + Log.getStackTraceString(e));
                    callBack.onFailure(null, 404, "请检查网络连接");
                }
            }

        });
    }

    /**
     * 评论
     *
     * @param reply      评论
     * @param callBack   回调
     */
    public void comment(final Reply reply, final AsyncCallBack<Response<String>> callBack) {
        // Body fields come from the Reply: id from getId, createdById from getCommentId and
        // comment from getContent. reply must not be null, because its getters run before any
        // request is made.
        JsonObject jo = new JsonObject();
        jo.addProperty("id", reply.getId());
        jo.addProperty("createdById", reply.getCommentId());
        jo.addProperty("comment", reply.getContent());
        AscHttp.me().post(COMMENT, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The reply body is not read: any reply that reaches onSuccess counts as a posted
                // comment, reported as state 200 with no data.
                if (null != callBack) {
                    Response<String> res = new Response<>();
                    res.setState(200);
                    callBack.onSuccess(res);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (null != callBack) {
                        ErrorDTO e = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callBack.onFailure(null, 404, e.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailure(null, 404, "请检查网络连接");
                }
            }

        });
    }

    /**
     * 删除评论
     *
     * @param commentId 评论ID
     * @param callBack  回调
     */
    public void delete(String commentId, final AsyncCallBack<Response<String>> callBack) {
        // Only the comment id goes in the JSON body; a successful delete is reported like a posted
        // comment, without reading the reply.
        JsonObject jo = new JsonObject();
        jo.addProperty("id", commentId);
        AscHttp.me().post(DELETE, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (null != callBack) {
                    Response<String> res = new Response<>();
                    res.setState(200);
                    callBack.onSuccess(res);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (null != callBack) {
                        ErrorDTO e = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callBack.onFailure(null, 404, e.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailure(null, 404, "请检查网络连接");
                }
            }

        });
    }

    /**
     * 获取所有的评论
     */
    public void allCommentList(int start, int limit, final AsyncCallBack<Response<DashBoardCommentPage>> callBack) {
        // Only paging values are sent; unlike list, no auth token is attached to this request.
        Params params = new Params();
        params.put("start", start + "");
        params.put("limit", limit + "");
        AscHttp.me().get(ALL_COMMONET_LIST, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                XLog.d("CommentRemoteService.allCommentList:" + response);
                try {
                    if (null != callBack) {
                        // The body is mapped straight onto DashBoardCommentPage, and any parse
                        // error falls to the catch below as a 400.
                        DashBoardCommentPage page = Constants.GSON_SDF.fromJson(response, DashBoardCommentPage.class);
                        Response<DashBoardCommentPage> res = new Response<>();
                        res.setData(page);
                        res.setState(200);
                        callBack.onSuccess(res);
                    }
                } catch (Exception e) {
                    callBack.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (null != callBack) {
                        // As in the other failure hooks, the server's ErrorDTO message is passed
                        // on with code 404, and the incoming errorNo is dropped.
                        ErrorDTO e = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callBack.onFailure(null, 404, e.getMessage());
                    }
                } catch (Exception e) {
                    XLog.d("222 allCommentList~:" + Log.getStackTraceString(e));
                    callBack.onFailure(null, 404, "请检查网络连接");
                }
            }

        });
    }

    /**
     * 获取历史消息与评论数据
     */
    public void getHistoryAndCommentsByMsgId(String msgId, final AsyncCallBack<Response<DashBoardCommentInfoDTO>> callBack) {
        Params params = new Params();
        // The id is the only query parameter; the reply describes one history entry together with
        // its comments.
        params.put("msgId", msgId + "");
        AscHttp.me().get(HISTORIES_WITH_COMMENTS, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                XLog.d("CommentRemoteService.getHistoryAndCommentsByMsgId:" + response);
                try {
                    if (null != callBack) {
                        // Parsed into a single DashBoardCommentInfoDTO rather than a page, because
                        // this endpoint returns one history entry.
                        DashBoardCommentInfoDTO info = Constants.GSON_SDF.fromJson(response, DashBoardCommentInfoDTO.class);
                        Response<DashBoardCommentInfoDTO> res = new Response<>();
                        res.setData(info);
                        res.setState(200);
                        callBack.onSuccess(res);
                    }
                } catch (Exception e) {
                    callBack.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (null != callBack) {
                        ErrorDTO e = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callBack.onFailure(null, 404, e.getMessage());
                    }
                } catch (Exception e) {
                    // Used when the error text cannot be read as an ErrorDTO; the trace is logged
                    // and the generic message is sent with 404.
                    XLog.d("333 getHistoryAndCommentsByMsgId~:" + Log.getStackTraceString(e));
                    callBack.onFailure(null, 404, "请检查网络连接");
                }
            }

        });
    }

}
