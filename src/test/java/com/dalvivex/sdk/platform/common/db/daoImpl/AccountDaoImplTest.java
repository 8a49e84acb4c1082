package com.dalvivex.sdk.platform.common.db.daoImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;

import com.dalvivex.sdk.platform.common.db.dao.BaseDao;
import com.dalvivex.sdk.platform.entity.Account;
import com.landaRen.support.db.DbUtils;
import com.landaRen.support.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountDaoImplTest {
    private final AccountDaoImpl dao = new AccountDaoImpl();

    private static Account account(String uid, String token, int type, String loginAccount) {
        SystemClock.sleep(5);
        Account account = new Account(uid, token, type, "CN");
        account.setLoginAccount(loginAccount);
        return account;
    }

    @Test
    public void anAccountIsStoredEncryptedAndSavedAgainIntoItsRow() {
        dao.saveOrUpdate(account("1001", "first", 1, "13800000001"));
        Account row = (Account) DbUtils.create(RuntimeEnvironment.getApplication(), BaseDao.DB_NAME)
                .findFirst(Selector.from(Account.class));
        assertNotEquals("13800000001", row.getLoginAccount());
        assertNotEquals("1001", row.getUid());
        assertEquals("13800000001", row.decrypt().getLoginAccount());

        dao.saveOrUpdate(account("1001", "second", 1, "13800000001"));
        assertEquals(1, dao.count(1));
        assertEquals("second", dao.getFirstAccountByUid("1001").getToken());
        dao.deleteByUid("1001");
        assertNull(dao.getFirstAccount());
    }

    @Test
    public void oneGuestIsKeptAndTheLatestLoginComesFirst() {
        dao.saveGuestAccount(account("g1", "a", 3, "g1"));
        dao.saveOrUpdate(account("1002", "t", 1, "13800000002"));
        dao.saveGuestAccount(account("g1", "b", 3, "g1"));
        dao.saveOrUpdate(account("2001", "t", 2, "player"));

        assertEquals(1, dao.count(3));
        assertEquals(2, dao.countByTypes(1, 3));
        assertEquals("b", dao.getFirstAccountByTypes(1, 3).getToken());
        assertEquals("2001", dao.getFirstAccount().getUid());
        assertEquals("1002", dao.getAllByTypesOrderByLoginTime(1, 3).get(1).getUid());
    }
}
