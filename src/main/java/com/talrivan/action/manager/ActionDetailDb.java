/*
 * Keeps per-user play data in the local SQLite database "action_detail.db" through xUtils DbUtils:
 * play details, the play list, two lists of play ids (one stored as AcplayHideModel rows, one as
 * AcPlayDeleteModel rows), user-made story rows and share info. Callers reach it through
 * getInstance and must call onInit once before anything else, since every query goes through the
 * db field that onInit sets. Several methods tag or filter rows by the IM user name ActionCache
 * reports at call time, so switching users changes what those reads return. Exceptions from the
 * database calls are printed and swallowed, so reads then return null or an empty list and writes
 * do nothing.
 */
package com.talrivan.action.manager;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.models.AcPlayDeleteModel;
import com.talrivan.action.models.AcplayHideModel;
import com.talrivan.action.models.AcplayModel;
import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.action.models.ShareInfoModel;
import com.talrivan.action.models.StoryBaseModel;
import com.talrivan.action.models.StoryResourceModel;
import com.talrivan.action.models.StoryResourceVo;

import java.util.ArrayList;
import java.util.List;

public class ActionDetailDb {

    /**
     * Created lazily by getInstance; the second null check inside the lock stops two threads that
     * both passed the first check from building two instances.
     */
    private static ActionDetailDb instance = null;

    /**
     * Set only by onInit; methods called before it dereference a null field.
     */
    private DbUtils db;

    public static ActionDetailDb getInstance() {

        if (instance == null) {
            synchronized (ActionDetailDb.class) {
                if (instance == null) {
                    instance = new ActionDetailDb();
                }
            }
        }
        return instance;
    }

    public void onInit(Context context) {
        // Opens the database at schema version 3; when the stored file has a lower version, the
        // listener drops and recreates the AcplayModel and ActionDetailModel tables, discarding
        // their cached rows, while other tables keep their rows.
        db = DbUtils.create(context, "action_detail.db", 3, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

                // A stored version equal to or above the new one leaves every table untouched.
                if (newVersion > oldVersion) {
                    try {
                        if (db.tableIsExist(AcplayModel.class)) {
                            db.dropTable(AcplayModel.class);
                        }
                        db.createTableIfNotExist(AcplayModel.class);

                        if (db.tableIsExist(ActionDetailModel.class)) {
                            db.dropTable(ActionDetailModel.class);
                        }
                        db.createTableIfNotExist(ActionDetailModel.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Turns on the library's transaction support for the batch calls such as saveOrUpdateAll
        // below.
        db.configAllowTransaction(true);
    }

    public synchronized void save(ActionDetailModel model) {

        try {
            // The owner is overwritten with the current IM user before the upsert, so
            // getActionDetail for that user finds the row; any owner the caller set is ignored.
            model.setOwnerId(ActionCache.getInstance().getIMUserName());
            db.saveOrUpdate(model);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ActionDetailModel getActionDetail(int playId) {
        ActionDetailModel model = null;
        try {
            String ownerId = ActionCache.getInstance().getIMUserName();
            // Matches both play id and current owner, so a detail saved under another login
            // returns null here.
            model = db.findFirst(Selector.from(ActionDetailModel.class).where("playId", "=",
                    playId).and("ownerId", "=", ownerId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return model;
    }

    public synchronized List<AcplayModel> loadAcPlays() {
        String ownerId = ActionCache.getInstance().getIMUserName();
        List<AcplayModel> list = null;
        try {
            // Returns only the current user's plays; rows saved by saveAcPlays show up here only
            // when the caller already set their ownerId, since that method does not set it.
            list = db.findAll(Selector.from(AcplayModel.class).where(WhereBuilder.b("ownerId", "=", ownerId)));

        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }


    public synchronized void saveAcPlays(List<AcplayModel> arrayList) {

        try {
            // Upserts the whole list as given, leaving each model's ownerId as the caller set it.
            db.saveOrUpdateAll(arrayList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteAcPlays(int playId) {
        try {
            // Deletes by primary key alone, so the row is removed whatever owner it carries.
            db.deleteById(AcplayModel.class, playId);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<Integer> getPlayIdDeleteList() {
        List<Integer> listret = null;
        try {
            // A missing table means nothing was ever added, so an empty list is returned without a
            // query; if the existence check itself throws, the method still goes on to query.
            if (!db.tableIsExist(AcplayHideModel.class)) {
                listret = new ArrayList<>();
                return listret;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        listret = new ArrayList<>();
        String ownerId = ActionCache.getInstance().getIMUserName();
        try {
            // Collects the play ids of the current user's rows only; a null result or a failed
            // query yields an empty list, never null.
            List<AcplayHideModel> list = db.findAll(Selector.from(AcplayHideModel.class).where(WhereBuilder.b("ownerId", "=", ownerId)));
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    int playId = list.get(i).getPlayId();
                    listret.add(playId);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return listret;
    }

    /**
     * Upserts a row pairing the play id with the current user, which getPlayIdDeleteList then
     * reports and removePlayIdFromDeleteList deletes.
     */
    public synchronized void addPlayIdToDeleteList(int playId) {
        String ownerId = ActionCache.getInstance().getIMUserName();
        AcplayHideModel model = new AcplayHideModel();
        model.setPlayId(playId);
        model.setOwnerId(ownerId);
        try {
            db.saveOrUpdate(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePlayIdFromDeleteList(int playId) {
        String ownerId = ActionCache.getInstance().getIMUserName();
        try {
            // Deletes only the current user's row for this play; a play id not in the list deletes
            // nothing.
            db.delete(AcplayHideModel.class, WhereBuilder.b("playId", "=", playId).and("ownerId", "=", ownerId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveUgcStory(StoryResourceModel storyResourceModel) {
        // For each resource entry, stamps every story row with that entry's action id and upserts
        // them as one batch. The lists are iterated outside the try blocks, so they must be
        // non-null. A failing batch is printed and the loop moves on, so batches already saved
        // stay saved.
        List<StoryResourceVo> storyResourceObjectList = storyResourceModel.getStoryResourceObjectList();
        for (int i = 0; i < storyResourceObjectList.size(); i++) {
            StoryResourceVo storyResourceVo = storyResourceObjectList.get(i);
            List<StoryBaseModel> storyBaseModels = storyResourceVo.getStoryBaseModelList();
            storyBaseModels = addActionId(storyBaseModels, storyResourceVo.getActionId());
            try {
                db.saveOrUpdateAll(storyBaseModels);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Changes the given models in place and returns the same list; e.g. three rows under an entry
     * with action id 7 all get actionId 7.
     */
    private List<StoryBaseModel> addActionId(List<StoryBaseModel> storyBaseModels, int actionId) {
        for (StoryBaseModel storyBaseModel : storyBaseModels) {
            storyBaseModel.setActionId(actionId);
        }
        return storyBaseModels;
    }

    public List<StoryBaseModel> getUgcStory() {
        List<StoryBaseModel> list = null;
        try {
            // Returns rows for every action and every user, with no filter.
            list = db.findAll(StoryBaseModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<StoryBaseModel> getUgcStoryByActionId(int actionid) {
        List<StoryBaseModel> list = null;
        try {
            // Returns null, not an empty list, when the table does not exist yet, unlike the
            // play-id list getters.
            if (!db.tableIsExist(StoryBaseModel.class)) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        try {
            list = db.findAll(Selector.from(StoryBaseModel.class).where(WhereBuilder.b("actionId", "=", actionid)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<StoryBaseModel> getUgcStoryByActionIdAndRoleId(int actionid, int role1, int role2) {
        List<StoryBaseModel> list = null;
        try {
            if (!db.tableIsExist(StoryBaseModel.class)) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        try {
            // All three values must match exactly; e.g. actionid 7, role1 2, role2 5 returns only
            // rows whose actionId is 7, role1 is 2 and role2 is 5.
            list = db.findAll(Selector.from(StoryBaseModel.class).where(WhereBuilder.b("actionId", "=", actionid).and("role1", "=", role1).and("role2", "=", role2)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same pattern as addPlayIdToDeleteList but stored as AcPlayDeleteModel rows, which
     * getPlayIdExitList reads back.
     */
    public synchronized void addPlayIdToExitList(int playId) {
        String ownerId = ActionCache.getInstance().getIMUserName();
        AcPlayDeleteModel model = new AcPlayDeleteModel();
        model.setPlayId(playId);
        model.setOwnerId(ownerId);
        try {
            db.saveOrUpdate(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Integer> getPlayIdExitList() {
        List<Integer> listret = null;
        try {
            // Same empty-list rules as getPlayIdDeleteList: a missing table or failed query gives
            // an empty list.
            if (!db.tableIsExist(AcPlayDeleteModel.class)) {
                listret = new ArrayList<>();
                return listret;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        listret = new ArrayList<>();
        String ownerId = ActionCache.getInstance().getIMUserName();
        try {
            List<AcPlayDeleteModel> list = db.findAll(Selector.from(AcPlayDeleteModel.class).where(WhereBuilder.b("ownerId", "=", ownerId)));
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    int playId = list.get(i).getPlayId();
                    listret.add(playId);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return listret;
    }

    public synchronized void saveShareInfo(ShareInfoModel shareInfo) {
        try {
            // Share info is not tied to a user; each call upserts by the model's own key.
            db.saveOrUpdate(shareInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ShareInfoModel getShareInfo() {
        ShareInfoModel shareInfo = null;
        try {
            // Returns the first stored share row whatever its owner, or null when none exists or
            // the query fails.
            shareInfo = db.findFirst(ShareInfoModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return shareInfo;
    }


}
