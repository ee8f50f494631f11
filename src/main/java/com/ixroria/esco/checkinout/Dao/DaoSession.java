/*
 * Builds one TimeLogDao per session from the master's shared config map and registers it for
 * TimeLog, so greenDAO's session-level calls on a TimeLog reach that DAO.
 */
package com.ixroria.esco.checkinout.Dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Hands out the app's DAOs, in greenDAO's generated form.
 */
public class DaoSession extends AbstractDaoSession {

    private final TimeLogDao timeLogDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so the identity scope set on the next line belongs to this session
        // alone, and sessions from one master don't share cached entities.
        DaoConfig timeLogDaoConfig = daoConfigMap.get(TimeLogDao.class).clone();
        timeLogDaoConfig.initIdentityScope(type);
        timeLogDao = new TimeLogDao(timeLogDaoConfig, this);
        registerDao(TimeLog.class, timeLogDao);
    }

    public TimeLogDao getTimeLogDao() {
        return timeLogDao;
    }
}
