package com.garlenix.tumblrfavs.persistence;

/**
 * Account model class for persistance purpose
 *
 */
public class Account implements Comparable<Account> {

    /**
     * Account verbose name for this authentication credential
     */
    public String name;

    /**
     * Total number of blog attached to this credential set
     */
    public Integer myBlogsCount;

    /**
     * Total number of blog followed by this credential set
     */
    public Integer followCount;

    /**
     * Total number of liked posts by this credential set
     */
    public Integer likeCount;

    /**
     * Avatar image of this credential set
     */
    public String avatarUrl;

    /**
     * Last time this model was updated
     */
    public long updated;

    /**
     * Equality and hashCode use only name, matching the account_name primary key; counts, avatar
     * and updated are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Account account = (Account) o;

        return name != null ? name.equals(account.name) : account.name == null;

    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    /**
     * A null own name returns -1 before anything else is checked; otherwise a null argument or a
     * null name sorts first.
     */
    @Override
    public int compareTo(Account o) {

        if(this.name == null)
            return -1;

        if(o == null || o.name == null)
            return 1;


        if(this.name.equals(o.name))
            return 0;

        return this.name.compareTo(o.name);
    }
}
