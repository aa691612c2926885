// Stand-in for xUtils 2 DbException, which no registry serves: the checked exception every
// DbUtils operation throws when SQLite or the entity mapping fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
