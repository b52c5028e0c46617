package com.welsavik.health.sql.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One row of db_user_status: the login state of an account, keyed by its uid (column myId).
 */
@Table(name = "db_user_status")
public class BeanSQLAccountStatus {

    @Id(column = "myId")
    private String uid;
    @Property(column = "mobile")
    private String mobile;
    @Property(column = "accountToken")
    private String accountToken;
    /**
     * 100 registered, 200 logged in, 300 logged out.
     */
    @Property(column = "status")
    private int status;
    /**
     * Epoch milliseconds.
     */
    @Property(column = "created_at")
    private long created_at;
    /**
     * Epoch milliseconds, stored as utime, the column MethodDB_AccountStatus lists by.
     */
    @Property(column = "utime")
    private long updated_at;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }
}
