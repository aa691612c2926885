/*
 * Builds requests for the server's named actions and sends them asynchronously. Each method that
 * sends a request creates a fresh RequestModel, adds one or more ActionRequest objects named by a
 * lowercase action string, attaches parameters with addParams, and passes the model with the
 * caller's AsynHttpHandler to AsynHttpHelper.get. Results therefore arrive through the handler
 * rather than as return values. Every method is static and keeps no state between calls. Optional
 * arguments use sentinel values such as -1 or 0 to leave a parameter out, and several overloads
 * delegate down to one fullest form.
 */
package com.talrivan.action.api;

import com.talrivan.action.models.MineModel;
import com.talrivan.action.utils.ActionConstant;
import com.talrivan.action.utils.MD5;

import org.json.JSONArray;

/**
 * 表演中所有的api接口
 */
public class ActionApi {

    /**
     * 获取手机设备登录的openid
     *
     * @param imei    设备码
     * @param handler
     */
    public static void openLogin(String imei, AsynHttpHandler handler) {
        // Sends only the device code and a fixed device_type of 1. The seven-argument openLogin
        // below uses the same action name but also carries profile fields. This method passes
        // false as the extra get argument, as login and the other openLogin do, while most methods
        // here use the two-argument get.
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("openlogin");
        action.addParams("imei", imei);
        action.addParams("device_type", 1);
        model.add(action);
        AsynHttpHelper.get(model, false, handler);
    }

    /**
     * 用户账号登录
     */
    public static void login(String username, String pwd, AsynHttpHandler handler) {
        RequestModel requestModel = new RequestModel();
        ActionRequest action = new ActionRequest("ng_login", 2);
        action.addParams("username", username);
        // The password goes through MD5.getMD5 before it is added, so only the digest goes into
        // passwd and callers pass the raw text.
        action.addParams("passwd", MD5.getMD5(pwd));
        requestModel.add(action);
        AsynHttpHelper.get(requestModel, false, handler);
    }

    /**
     * 手机设备第一次登录时使用,登录的同时,设置用户的头像昵称信息
     */
    public static void openLogin(String imei, String avatar, String nickname, int gender, String birthday, String gid, AsynHttpHandler handler) {
        // First-login variant: it uses the same openlogin action as the one-argument form and adds
        // avatar, nickname, gender, birthday and the caller's gid without any checks, so null
        // strings go straight to addParams.
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("openlogin");
        action.addParams("imei", imei);
        action.addParams("avatar", avatar);
        action.addParams("nickname", nickname);
        action.addParams("gender", gender);
        action.addParams("birthday", birthday);
        action.addParams("gid", gid);
        action.addParams("device_type", 1);
        model.add(action);
        AsynHttpHelper.get(model, false, handler);
    }

    /**
     * 用户私有信息
     */
    public static void getPrivateInfo(AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("getprivateinfo");
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 获取作品列表
     *
     * @param page    页码
     * @param handler 异步请求执行类
     */
    public static void getAlluserPlays(int page, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("getalluserplays", 1);
        // The page size comes from ActionConstant.COMMON_PAGE_SIZE, so the list methods that use
        // that constant all page by the same count and only the page index varies per call.
        action.addParams("pindex", page);
        action.addParams("pcount", ActionConstant.COMMON_PAGE_SIZE);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 获取所有剧列表
     *
     * @param handler 异步请求执行类
     */
    public static void getAllActions(AsynHttpHandler handler) {
        // Takes no filter; getActionsByCategoryId below is the form restricted to one category.
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("getallactions");
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * Fetches the actions of one category. The key is spelled catagoryid in both the Java name and
     * the request, and the same spelling recurs in getCatagoryUserplays.
     */
    public static void getActionsByCategoryId(int catagoryid, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("getcatagoryactions");
        action.addParams("catagoryid", catagoryid);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    //获取剧的角色.对对戏用
    public static void getAllactionRoles(int actionid, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("getallactionroles");
        action.addParams("actionid", actionid);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 开启单人表演的接口
     *
     * @param actionid         剧ID
     * @param role1            第一个角色的id
     * @param role2            第二个角色的id, 不传默认用系统的随机id
     * @param position         表示左右位置, 0代表第一个角色在左边, 1代表第一个角色在右边
     * @param actionplayid     该角色的标准剧本参数
     * @param actionPlayTitle  标准剧本的标题
     * @param actionPlayContent 标准剧本的内容
     * @param force            是否强制排队 0不排队 1排队
     * @param tags             选中的标签
     * @param handler          异步请求执行类
     */
    public static void createSole(int actionid, int role1, int role2, int position, int actionplayid,
                                  String actionPlayTitle, String actionPlayContent, int force, JSONArray tags,
                                  AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        // The second constructor argument here is 2, as it also is for ng_login, getmyuserplays
        // and createcp. Other requests pass 1 or leave it out, and the value is forwarded as
        // given.
        ActionRequest action = new ActionRequest("createsole", 2);
        action.addParams("actionid", actionid);
        action.addParams("role1", role1);
        //-1 的时候用随机的二号角色
        if (role2 != -1) action.addParams("role2", role2);
        // A role2 of -1 leaves the parameter out entirely, while any other value, 0 included, is
        // sent. Example: createSole(5, 3, -1, 0, ...) sends role1=3 and no role2.
        action.addParams("position", position);
        // tags is added as the JSONArray object itself and is not turned into a string here.
        action.addParams("tags", tags);
        action.addParams("actionplayid", actionplayid);
        action.addParams("actionplay_title", actionPlayTitle);
        action.addParams("actionplay_content", actionPlayContent);
        // force is attached only when it equals 1. With 0 or any other value the request has no
        // force key at all, which is different from sending force=0.
        if (force == 1) action.addParams("force", force);
        //上传参数
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 获取我开启的表演的列表
     *
     * @param handler 异步请求执行类
     */
    public static void getMyuserPlays(AsynHttpHandler handler) {
        // Delegation chain: this passes mine -1, and the two-argument form passes userid 0. A bare
        // call therefore reaches the three-argument form with both sentinels and sends
        // getmyuserplays with neither mine nor userid.
        getMyuserPlays(-1, handler);
    }

    /**
     * 获取我相关的表演的列表
     *
     * @param mine    0代表创建的,1代表参与的
     * @param handler 异步请求执行类
     */
    public static void getMyuserPlays(int mine, AsynHttpHandler handler) {
        getMyuserPlays(mine, 0, handler);
    }

    /**
     * 获取我相关的表演的列表
     *
     * @param mine    0代表创建的,1代表参与的
     * @param userid  表演参与用户的id
     * @param handler 异步请求执行类
     */
    public static void getMyuserPlays(int mine, int userid, AsynHttpHandler handler) {
        RequestModel requestModel = new RequestModel();
        ActionRequest action = new ActionRequest("getmyuserplays", 2);
        // -1 means no mine filter and 0 means no userid. Example: getMyuserPlays(1, 42, h) sends
        // mine=1 and userid=42, while getMyuserPlays(0, h) sends mine=0 only, because 0 is a real
        // value for mine but the sentinel for userid.
        if (mine != -1) action.addParams("mine", mine);
        if (userid != 0) action.addParams("userid", userid);
        requestModel.add(action);
        AsynHttpHelper.get(requestModel, handler);
    }

    /**
     * 获取表演单详情
     *
     * @param userplayid 表演ID
     * @param handler    异步请求执行类
     */
    public static void getUserPlay(int userplayid, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("getuserplay");
        action.addParams("userplayid", userplayid);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 创建CP请求
     *
     * @param actionid         剧ID
     * @param role1            第一个角色的id
     * @param role2            第二个角色的id, 不传默认用系统的随机id
     * @param position         表示左右位置, 0代表第一个角色在左边, 1代表第一个角色在右边
     * @param playerid         搭戏的用户ID
     * @param actionplayid     该角色的标准剧本参数
     * @param actionplay_title 标准剧本的标题
     * @param actionplay_content 标准剧本的内容
     * @param handler          异步请求执行类
     */
    public static void createCp(int actionid, int role1, int role2, int position, int playerid,
                                int actionplayid, String actionplay_title, String actionplay_content,
                                AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("createcp", 2);
        action.addParams("actionid", actionid);
        action.addParams("role1", role1);
        //-1 的时候用随机的二号角色
        if (role2 != -1) action.addParams("role2", role2);
        // As in createSole, a role2 of -1 is dropped from the request. playerid, actionplayid and
        // the script title and content are always sent, even when null.
        action.addParams("position", position);
        action.addParams("playerid", playerid);
        action.addParams("actionplayid", actionplayid);
        action.addParams("actionplay_title", actionplay_title);
        action.addParams("actionplay_content", actionplay_content);
        //上传参数
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 发起对戏
     *
     * @param userplayid 表演ID
     * @param handler    异步请求执行类
     */
    public static void formCp(int userplayid, AsynHttpHandler handler) {
        // Passes -1 as roleid, which the three-argument form treats as absent, so the request
        // carries only userplayid.
        formCp(userplayid, -1, handler);
    }

    /**
     * 发起对戏
     *
     * @param userplayid 表演ID
     * @param roleid     角色ID
     * @param handler    异步请求执行类
     */
    public static void formCp(int userplayid, int roleid, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("formcp", 1);
        action.addParams("userplayid", userplayid);
        // Any roleid other than -1 is sent, including 0.
        if (roleid != -1) action.addParams("roleid", roleid);
        //上传参数
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 获取首页名人堂展示卡片
     *
     * @param id      名人堂用户ID
     * @param handler 异步请求执行类
     */
    public static void getMasterCard(long id, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("getmastercard");
        // The id is a long here, while other user ids in these methods are int. It goes out under
        // the key userid.
        action.addParams("userid", id);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    public static void normShr(AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("normshr");
        model.add(action);
        //需要分割
        AsynHttpHelper.get(model, false, handler, true, "?if=" + "normshr");
    }

    /**
     * 修改用户私有信息
     *
     * @param gid     客户端提供标志符，服务器回包中用来区分一个HTTP请求
     * @param handler 异步请求执行类
     */
    public static void modPrivateInfo(String gid, MineModel mine, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("modprivateinfo");
        // mine must be non-null because its getters are called directly. Each value is read once,
        // at the moment the request is built.
        action.addParams("avatar", mine.getAvatar());
        action.addParams("nickname", mine.getNickname());
        action.addParams("gender", mine.getGender());
        action.addParams("birthday", mine.getBirthday());
        action.addParams("gid", gid);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 修改用户私有信息
     *
     * @param status  快速模式开关
     * @param handler 异步请求执行类
     */
    public static void modPrivateInfo(int status, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("modprivateinfo");
        // Shares the modprivateinfo action with the profile overload above, but this overload
        // sends only quickmode.
        action.addParams("quickmode", status);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 查询当前版本号
     *
     * @param handler 异步请求执行类
     */
    public static void actionPlayResourceVerno(AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("actionplayresourceverno");
        model.add(action);
        //需要分割
        AsynHttpHelper.get(model, false, handler, true, "?if=" + "actionplayresourceverno");
    }
    /**
     * 获取推荐剧和推荐戏
     */
    public static void getDramasPage(AsynHttpHandler handler) {
        // Two actions go into one RequestModel, recommendactions and then recommendroleplays, so a
        // single get call carries both and one handler receives the reply for the combined model.
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("recommendactions");
        model.add(action);
        ActionRequest play = new ActionRequest("recommendroleplays");
        model.add(play);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 获取热门戏
     */
    public static void getHotPlays(AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        // Same recommendroleplays action as in getDramasPage, but sent alone and without paging
        // parameters.
        ActionRequest play = new ActionRequest("recommendroleplays");
        model.add(play);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 获取首页数据
     */
    public static void getMainPageDatas(AsynHttpHandler handler) {
        // Packs four actions into a single request in this order: recommended actions, recommended
        // role plays, recommended categories and home banners. Only the role-play request carries
        // paging, fixed at pindex 1 and pcount 4, which asks for the first page of four items.
        RequestModel model = new RequestModel();
        ActionRequest rec_act = new ActionRequest("recommendactions");
        model.add(rec_act);
        ActionRequest rec_roleplay = new ActionRequest("recommendroleplays", 1);
        rec_roleplay.addParams("pindex", 1);
        rec_roleplay.addParams("pcount", 4);
        model.add(rec_roleplay);
        ActionRequest allcat = new ActionRequest("recommendcatagories");
        model.add(allcat);
        ActionRequest banner = new ActionRequest("homebanners");
        model.add(banner);
        AsynHttpHelper.get(model, handler);
    }

    public static void getAllCategories(AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("getallcatagories");
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * The title argument is sent under the key keywords.
     */
    public static void actionSearch(String title, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("actionsearch");
        action.addParams("keywords", title);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 获取热门戏列表
     *
     * @param page    页码
     * @param handler 异步请求执行类
     */
    public static void recommendRolePlays(int page, int limit, AsynHttpHandler handler) {
        RequestModel requestModel = new RequestModel();
        // Unlike the other paged calls, the caller sets the page size through limit instead of
        // COMMON_PAGE_SIZE.
        ActionRequest action = new ActionRequest("recommendroleplays", 1);
        action.addParams("pindex", page);
        action.addParams("pcount", limit);
        requestModel.add(action);
        AsynHttpHelper.get(requestModel, handler);
    }

    /**
     * 快速匹配创建对戏
     */
    public static void quickAction(AsynHttpHandler handler) {
        RequestModel requestModel = new RequestModel();
        ActionRequest action = new ActionRequest("quickaction");
        requestModel.add(action);
        AsynHttpHelper.get(requestModel, handler);
    }

    /**
     * 取消快速匹配创建对戏
     */
    public static void quitQuickAction(AsynHttpHandler handler) {
        RequestModel requestModel = new RequestModel();
        // quitquickaction is the counterpart of quickaction above, and neither sends parameters.
        ActionRequest action = new ActionRequest("quitquickaction");
        requestModel.add(action);
        AsynHttpHelper.get(requestModel, handler);
    }

    /**
     * 分享聊天记录
     */
    public static void sharechathistory(String chatimage, int userplayid, AsynHttpHandler handler) {
        RequestModel requestModel = new RequestModel();
        ActionRequest action = new ActionRequest("sharechathistory");
        action.addParams("chatimage", chatimage);
        action.addParams("userplayid", userplayid);
        requestModel.add(action);
        AsynHttpHelper.get(requestModel, handler);
    }

    /**
     * 创建cp时的建议剧本
     *
     * @param roleid     角色编号
     * @param userplayid 表演编号
     * @param position   表示左右位置, 0代表第一个角色在左边, 1代表第一个角色在右边
     * @param handler    异步请求
     */
    public static void ackCreatecp(int roleid, int userplayid, int position, AsynHttpHandler handler) {
        RequestModel requestModel = new RequestModel();
        ActionRequest action = new ActionRequest("ackcreatecp");
        // roleid, userplayid and position are all sent as given, with no sentinel handling.
        action.addParams("roleid", roleid);
        action.addParams("userplayid", userplayid);
        action.addParams("position", position);
        requestModel.add(action);
        AsynHttpHelper.get(requestModel, handler);
    }

    /**
     * 获取某分类下的表演列表
     */
    public static void getCatagoryUserplays(int catagoryid, int page, AsynHttpHandler handler) {
        // Pages with COMMON_PAGE_SIZE like getAlluserPlays, and the category key uses the
        // catagoryid spelling.
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("getcatagoryuserplays");
        action.addParams("catagoryid", catagoryid);
        action.addParams("pindex", page);
        action.addParams("pcount", ActionConstant.COMMON_PAGE_SIZE);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * Sends quitcreatesole for one userplayid. It pairs by name with createsole above but takes
     * only the play id.
     */
    public static void quitCreateSole(int userplayid, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("quitcreatesole");
        action.addParams("userplayid", userplayid);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 检查版本是否升级
     */
    public static void appVersion(AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("appversion");
        // buildversion is the literal 7 and is not read at runtime, so changing it means editing
        // this line.
        action.addParams("buildversion", 7);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 获取粉丝或者关注列表
     *
     * @param page    加载页码
     * @param type    1为关注、2为粉丝
     * @param handler
     */
    public static void getFansOrFocus(int page, int type, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("fans");
        action.addParams("pindex", page);
        action.addParams("pcount", ActionConstant.COMMON_PAGE_SIZE);
        // type goes out under the key tab, and both lists use the same action name.
        action.addParams("tab", type);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 取消或者添加关注
     *
     * @param action  :1代表设置用户的关注/取消账号设置用户关注
     * @param userid  要关注或者取消关注的用户ID
     * @param handler
     */
    public static void joinOrCancelFocus(int action, int userid, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        // The int action goes out under the key action, next to the target user id, on the fanu
        // action.
        ActionRequest ac = new ActionRequest("fanu");
        ac.addParams("action", action);
        ac.addParams("userid", userid);
        model.add(ac);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 取消或者添加关注
     *
     * @param action 工具类用  不需要handler
     * @param userid 要关注或者取消关注的用户ID
     */
    public static void joinOrCancelFocus(int action, int userid) {
        // Passes null as the handler, for callers that do not need the reply.
        joinOrCancelFocus(action, userid, null);
    }

    /**
     * 是否关注
     *
     * @param userid  要关注或者取消关注的用户ID
     * @param handler
     */
    public static void isFocus(int userid, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("isfocus");
        action.addParams("userid", userid);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 获取剧信息
     *
     * @param actionid
     * @param handler
     */
    public static void getAction(int actionid, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("getaction");
        action.addParams("actionid", actionid);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 关注或者取消关注某部剧
     *
     * @param action 1为关注，0为取消关注
     * @param uid    剧ID
     * @param handler
     */
    public static void faNa(int action, int uid, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest ac = new ActionRequest("fana");
        // Here uid is the drama id and goes out as actionid. The flag goes out as action, the same
        // key that fanu uses.
        ac.addParams("actionid", uid);
        ac.addParams("action", action);
        model.add(ac);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 获取剧的粉丝
     *
     * @param mCurrentPage  页码
     * @param id            剧ID
     * @param handler
     */
    public static void getActionfans(int mCurrentPage, int id, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("actionfans");
        action.addParams("pindex", mCurrentPage);
        action.addParams("pcount", ActionConstant.COMMON_PAGE_SIZE);
        action.addParams("actionid", id);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 获取某部剧下的剧本的列表
     *
     * @param mCurrentPage  页码
     * @param actionid         剧ID
     * @param handler
     */
    public static void getActionUserPlays(int mCurrentPage, int actionid, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("getactionuserplays");
        action.addParams("pindex", mCurrentPage);
        action.addParams("pcount", ActionConstant.COMMON_PAGE_SIZE);
        action.addParams("actionid", actionid);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 获取用户关注剧的列表
     *
     * @param mCurrentPage  页码
     * @param handler
     */
    public static void userFocusedActions(int mCurrentPage, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("userfocusedactions");
        action.addParams("pindex", mCurrentPage);
        action.addParams("pcount", ActionConstant.COMMON_PAGE_SIZE);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 时间检查
     *
     * @param handler
     */
    public static void timeChecking(AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("timechecking");
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    //上传用户创建的角色
    public static void ugcdevoterole(int actionid, String title, int gender, String avatar, int role_id, AsynHttpHandler handler) {
        // A role_id above 0 selects edit mode, using moddevoterole with ugcroleid and dropping
        // actionid. A role_id of 0 or less creates a role with ugcdevoterole and actionid.
        // Example: role_id 12 sends ugcroleid=12 and no actionid, while role_id 0 sends actionid
        // instead.
        RequestModel model = new RequestModel();
        ActionRequest action;
        //修改
        if (role_id > 0) {
            action = new ActionRequest("moddevoterole");
            action.addParams("ugcroleid", role_id);
        }
        //添加
        else {
            action = new ActionRequest("ugcdevoterole");
            action.addParams("actionid", actionid);
        }
        // name, gender and avatar are added after the branch, so both create and edit send them.
        action.addParams("name", title);
        action.addParams("gender", gender);
        action.addParams("avatar", avatar);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    //上传用户创建的标准剧本
    public static void ugcdevoteactionplay(int actionid, int role1, int role2, String title, String content, int actionplay_id, AsynHttpHandler handler) {
        // Same create-or-edit split as ugcdevoterole: an actionplay_id above 0 edits through
        // ugcactionplayid, otherwise actionid is sent for a new script. role1, role2, title and
        // content follow in both cases, and role2 here has no -1 sentinel.
        RequestModel model = new RequestModel();
        ActionRequest action;
        //修改
        if (actionplay_id > 0) {
            action = new ActionRequest("moddevoteactionplay");
            action.addParams("ugcactionplayid", actionplay_id);
        } else {
            action = new ActionRequest("ugcdevoteactionplay");
            action.addParams("actionid", actionid);
        }
        action.addParams("role1", role1);
        action.addParams("role2", role2);
        action.addParams("actionplay_title", title);
        action.addParams("actionplay_content", content);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    //查看已创建的自定义角色
    public static void ugcDevotedRoles(AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("ugcdevotedroles");
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    //查看已创建的自定义剧本
    public static void ugcDevotedActionplays(AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("ugcdevotedactionplays");
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    //查询当前可用的角色和剧本，其中有自己创建的
    public static void ugcActionPlayVersionFile(AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("actionplayulxresourceverno");
        model.add(action);
        // Uses the same five-argument get pattern as actionPlayResourceVerno, with its own action
        // name in the query string.
        AsynHttpHelper.get(model, false, handler, true, "?if=actionplayulxresourceverno");
    }

    /**
     * 删除用户创建的剧/戏
     *
     * @param playid  剧/戏的ID
     * @param handler 异步请求
     */
    public static void deleteuserplay(int playid, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("deleteuserplay");
        // The method's playid parameter is sent under the key userplayid.
        action.addParams("userplayid", playid);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }

    /**
     * 隐藏我的表演
     */
    public static void hidemeuserplay(int playid, AsynHttpHandler handler) {
        RequestModel model = new RequestModel();
        ActionRequest action = new ActionRequest("hidemeuserplay");
        // Takes the same single userplayid as deleteuserplay; only the action name differs.
        action.addParams("userplayid", playid);
        model.add(action);
        AsynHttpHelper.get(model, handler);
    }
}
