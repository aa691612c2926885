/*
 * Stores the logged-in user's profile and the category list in the local database "action_info.db"
 * via DbUtils. onInit must run before the other methods. Profile reads and writes are keyed by the
 * current IM user name from ActionCache, while categories are shared across users. getUserId keeps
 * the id in memory to avoid repeating the query.
 */
package com.talrivan.action.manager;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.models.CateGoryModel;
import com.talrivan.action.models.MineModel;

import java.util.List;

public class ActionUserInfoDb {

    private static ActionUserInfoDb instance = null;

    /**
     * Cached id, where 0 means not loaded; it is paired with userIdOwner to tell whether the cache
     * belongs to the current login.
     */
    private int userId = 0;
    /** the IM user name whose profile userId belongs to */
    private String userIdOwner;

    private DbUtils db;

    public static ActionUserInfoDb getInstance() {

        if (instance == null) {
            synchronized (ActionUserInfoDb.class) {
                if (instance == null) {
                    instance = new ActionUserInfoDb();
                }
            }
        }
        return instance;
    }

    public void onInit(Context context) {
        // Unlike action_detail.db, no version or upgrade listener is passed here.
        db = DbUtils.create(context, "action_info.db");
        db.configAllowTransaction(true);
    }

    public void save(MineModel model) {

        try {
            // Stamps the current owner so getMineModel and getUserId find this row; it does not
            // refresh the id cached by getUserId.
            model.setOwnerId(ActionCache.getInstance().getIMUserName());
            db.saveOrUpdate(model);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public MineModel getMineModel() {
        MineModel model = null;
        try {
            String ownerId = ActionCache.getInstance().getIMUserName();
            model = db.findFirst(Selector.from(MineModel.class).where("ownerId", "=", ownerId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * The first non-zero id is kept and returned without a further query while the same user is
     * logged in. Zero means no profile was found or the query failed, and zero is not kept.
     */
    public int getUserId() {
        // After a login switch the name no longer equals userIdOwner, so the database is queried
        // again for the new user.
        if (userId != 0 && ActionCache.getInstance().getIMUserName().equals(userIdOwner)) {
            return userId;
        }
        try {
            String ownerId = ActionCache.getInstance().getIMUserName();
            MineModel model = db.findFirst(Selector.from(MineModel.class).where("ownerId", "=", ownerId));
            if (model != null) {
                userId = model.getUserId();
                userIdOwner = ownerId;
                return userId;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }



    public synchronized void saveCategory(List<CateGoryModel> cateGoryModels) {
        try {
            // Categories carry no owner, so getCategory returns every stored row.
            db.saveOrUpdateAll(cateGoryModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<CateGoryModel> getCategory() {
        List<CateGoryModel> list = null;
        try {
            list = db.findAll(CateGoryModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

}
